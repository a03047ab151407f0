package swim.structure;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Stand-in: casts a record tagged with the class's @Tag into an instance, field by field. */
public final class Form<T> {
  private final Class<T> type;

  private Form(Class<T> type) {
    this.type = type;
  }

  public static <T> Form<T> forClass(Class<T> type) {
    return new Form<>(type);
  }

  public T cast(Value value) {
    Tag tag = type.getAnnotation(Tag.class);
    if (tag == null || !tag.value().equals(value.tag())) {
      return null;
    }
    try {
      T object = type.getConstructor().newInstance();
      for (Field field : type.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers())) {
          Value slot = value.get(field.getName());
          field.setAccessible(true);
          // Only String fields convert here; swim's forms convert each field by its own type.
          field.set(object, field.getType() == String.class ? slot.stringValue() : slot);
        }
      }
      return object;
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
