package nstream.adapter.common.schedule;

/** Stand-in: a failure that is logged while the work goes on. */
public class DeferrableException extends Exception {
  public DeferrableException(String message, Throwable cause) {
    super(message, cause);
  }
}
