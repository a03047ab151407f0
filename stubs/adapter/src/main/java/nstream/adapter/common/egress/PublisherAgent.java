package nstream.adapter.common.egress;

import swim.agent.AbstractAgent;
import swim.structure.Value;

/** Stand-in: an agent that publishes P with settings S from a prop. */
public abstract class PublisherAgent<S, P> extends AbstractAgent {
  protected S egressSettings;

  protected void loadSettings(String prop) {
    egressSettings = parseEgressSettings(agentContext().getProp(prop));
  }

  protected abstract S parseEgressSettings(Value prop);

  protected abstract void publish(P publishable);
}
