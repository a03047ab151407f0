package nstream.adapter.common.ingress;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import nstream.adapter.common.schedule.DeferrableException;
import swim.agent.AbstractAgent;
import swim.concurrent.TimerRef;
import swim.structure.Value;
import swim.util.Log;

/** Stand-in: an agent that ingests P with settings S from a prop, from didStart to willStop. */
public abstract class IngestorMetricsAgent<S, P> extends AbstractAgent {
  protected S ingressSettings;
  protected final Log labeledLog = this;

  protected interface DeferrableTask {
    void run() throws DeferrableException;
  }

  protected void loadSettings(String prop) {
    ingressSettings = parseIngressSettings(agentContext().getProp(prop));
  }

  protected abstract S parseIngressSettings(Value prop);

  protected abstract void ingest(P unstructured) throws DeferrableException;

  protected abstract void stageReception();

  protected abstract void cancel();

  protected void ingestOrContinue(P unstructured) {
    try {
      ingest(unstructured);
    } catch (DeferrableException e) {
      warn(e.getMessage() + ": " + e.getCause());
    }
  }

  /** Runs task on the agent's thread; any failure but a DeferrableException cancels the timer. */
  protected TimerRef scheduleWithFixedDelay(Supplier<TimerRef> timer, long initialDelay, long delay,
      DeferrableTask task) {
    ScheduledFuture<?> future = agentContext().schedule().scheduleWithFixedDelay(() -> {
      try {
        task.run();
      } catch (DeferrableException e) {
        warn(e.getMessage() + ": " + e.getCause());
      } catch (RuntimeException e) {
        warn(e);
        timer.get().cancel();
      }
    }, initialDelay, delay, TimeUnit.MILLISECONDS);
    return () -> future.cancel(false);
  }

  @Override
  public void didStart() {
    stageReception();
  }

  @Override
  public void willStop() {
    cancel();
  }
}
