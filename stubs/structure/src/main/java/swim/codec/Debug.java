package swim.codec;

/** Stand-in: an object that writes its own debug text. */
public interface Debug {
  <T> Output<T> debug(Output<T> output);
}
