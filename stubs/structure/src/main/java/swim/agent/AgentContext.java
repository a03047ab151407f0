package swim.agent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import swim.structure.Value;

/**
 * Stand-in for the runtime's per-agent context, which the host hands in: the agent's node URI,
 * its props, the commands it sends, and one thread on which all its callbacks run in turn.
 */
public abstract class AgentContext {
  private final String nodeUri;
  private final Value props;
  private final ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor();

  protected AgentContext(String nodeUri, Value props) {
    this.nodeUri = nodeUri;
    this.props = props;
  }

  public String nodeUri() {
    return nodeUri;
  }

  public Value getProp(String key) {
    return props.get(key);
  }

  public ScheduledExecutorService schedule() {
    return schedule;
  }

  public abstract void command(String nodeUri, String laneUri, Value value);
}
