package swim.codec;

/** Stand-in: debug text of an object. */
public final class Format {
  public static String debug(Object object) {
    return new Output<String>().debug(object).toString();
  }
}
