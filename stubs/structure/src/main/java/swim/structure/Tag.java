package swim.structure;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in: the tag of the records that a class is cast from. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {
  String value();
}
