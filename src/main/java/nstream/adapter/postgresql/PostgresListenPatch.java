package nstream.adapter.postgresql;

import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.ingress.AssemblyException;
import nstream.adapter.common.schedule.DeferrableException;

import org.postgresql.PGNotification;

import swim.structure.Record;
import swim.structure.Value;

/**
 * Concrete implementation of {@link PostgresListenAgent} that molds each notification into a
 * {@link swim.structure.Value} holding its channel and its payload, assembled according to the
 * configured content type override, and relays that value through the configured relay schema.
 */
public class PostgresListenPatch extends PostgresListenAgent {
  @Override
  protected void ingest(PGNotification notification) throws DeferrableException {
    // Each notification is molded first, so an assembly failure surfaces as DeferrableException
    // before anything is relayed.
    ingest(mold(notification));
  }

  protected Value mold(PGNotification notification) throws DeferrableException {
    try {
      return Record.create(2) // N.B. an extra slot for the channel
          .slot("channel", notification.getName())
          .slot("payload", AdapterUtils.assembleContent(
              "".equals(notification.getParameter()) ? null : notification.getParameter(),
              ingressSettings.contentTypeOverride()));
    } catch (AssemblyException assemblyException) {
      throw new DeferrableException("Failed to assemble content into Value", assemblyException);
    }
  }

  protected void ingest(Value value) throws DeferrableException {
    // The molded record is relayed through the configured relay schema in this agent's context.
    AdapterUtils.ingressDslRelay(ingressSettings.relaySchema(), agentContext(), value);
  }
}
