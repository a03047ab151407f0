package swim.util;

/** Stand-in: a log. */
public interface Log {
  void info(Object message);

  void warn(Object message);
}
