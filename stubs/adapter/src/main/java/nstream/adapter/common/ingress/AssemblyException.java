package nstream.adapter.common.ingress;

/** Stand-in: content that could not be assembled into a Value. */
public class AssemblyException extends Exception {
  public AssemblyException(String message, Throwable cause) {
    super(message, cause);
  }
}
