package swim.codec;

/** Stand-in: writes text into a buffer. */
public class Output<T> {
  private final StringBuilder builder = new StringBuilder();

  public Output<T> write(String string) {
    builder.append(string);
    return this;
  }

  public Output<T> write(int codePoint) {
    builder.appendCodePoint(codePoint);
    return this;
  }

  /** Debug objects write themselves; strings are quoted. */
  public Output<T> debug(Object object) {
    if (object instanceof Debug debug) {
      return debug.debug(this);
    }
    return write(object instanceof String string
        ? '"' + string.replace("\\", "\\\\").replace("\"", "\\\"") + '"' : String.valueOf(object));
  }

  @Override
  public String toString() {
    return builder.toString();
  }
}
