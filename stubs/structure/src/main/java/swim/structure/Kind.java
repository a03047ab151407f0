package swim.structure;

/** Stand-in: marks a class's form field. */
public @interface Kind {
}
