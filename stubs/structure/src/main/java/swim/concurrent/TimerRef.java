package swim.concurrent;

/** Stand-in: a handle on a scheduled timer. */
public interface TimerRef {
  void cancel();
}
