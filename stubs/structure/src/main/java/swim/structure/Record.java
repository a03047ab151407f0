package swim.structure;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: a record of keyed slots and unkeyed items, with an optional tag. */
public class Record extends Value {
  private String tag;
  private final List<String> keys;
  private final List<Value> values;

  Record(int capacity) {
    super(null);
    keys = new ArrayList<>(capacity);
    values = new ArrayList<>(capacity);
  }

  public static Record create(int capacity) {
    return new Record(capacity);
  }

  /**
   * Here attr only stores one tag, replacing any earlier one, while swim's Record.attr appends an
   * attribute item to the record.
   */
  public Record attr(String tag) {
    this.tag = tag;
    return this;
  }

  public Record slot(String key, String value) {
    return slot(key, fromObject(value));
  }

  public Record slot(String key, Value value) {
    keys.add(key);
    values.add(value);
    return this;
  }

  public Record item(Value value) {
    return slot(null, value);
  }

  @Override
  public String tag() {
    return tag;
  }

  @Override
  public Value get(String key) {
    int index = keys.indexOf(key);
    return index < 0 ? absent() : values.get(index);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(tag == null ? "{" : "@" + tag + "{");
    for (int i = 0; i < keys.size(); i++) {
      builder.append(i > 0 ? "," : "").append(keys.get(i) == null ? "" : keys.get(i) + ":").append(values.get(i));
    }
    return builder.append('}').toString();
  }
}
