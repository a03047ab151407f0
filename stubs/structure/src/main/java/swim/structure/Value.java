package swim.structure;

import swim.codec.Format;

/** Stand-in: a text, number or boolean, or the absent value. */
public class Value {
  private static final Value ABSENT = new Value(null);
  private final Object object;

  Value(Object object) {
    this.object = object;
  }

  public static Value absent() {
    return ABSENT;
  }

  public static Value fromObject(Object object) {
    return object == null ? ABSENT : new Value(object);
  }

  public String tag() {
    return null;
  }

  /**
   * Always absent; a swim Record returns the value under key.
   */
  public Value get(String key) {
    return ABSENT;
  }

  public String stringValue() {
    return object == null ? null : object.toString();
  }

  @Override
  public String toString() {
    return Format.debug(object);
  }
}
