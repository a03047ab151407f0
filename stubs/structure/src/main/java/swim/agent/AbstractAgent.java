package swim.agent;

import java.util.concurrent.ExecutionException;
import swim.util.Log;

/** Stand-in for the runtime's agent base; the runtime itself is not rebuilt. */
public abstract class AbstractAgent implements Log {
  private AgentContext context;

  /** The host's part: binds the context, then runs didStart on the agent's thread. */
  public void open(AgentContext context) {
    this.context = context;
    run(this::didStart);
  }

  /** The host's part: runs willStop on the agent's thread, then ends that thread. */
  public void close() {
    run(this::willStop);
    context.schedule().shutdown();
  }

  private void run(Runnable callback) {
    try {
      context.schedule().submit(callback).get();
    } catch (ExecutionException e) {
      throw e.getCause() instanceof RuntimeException cause ? cause : new RuntimeException(e.getCause());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  public AgentContext agentContext() {
    return context;
  }

  public String nodeUri() {
    return context.nodeUri();
  }

  public void didStart() {
  }

  public void willStop() {
  }

  @Override
  public void info(Object message) {
    System.out.println(nodeUri() + ": " + message);
  }

  @Override
  public void warn(Object message) {
    System.err.println(nodeUri() + ": " + message);
  }
}
