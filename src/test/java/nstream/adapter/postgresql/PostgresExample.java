/*
 * Helpers shared by the tests and by main: a Hikari pool whose URL comes from the jdbcUrl system
 * property, with a local test database as default, registered as provision postgres; agent
 * contexts that turn each command into one line of text; and the tagged settings records the
 * agents read from their props. The connectionPoolProvisionName in both configs has to match the
 * name the pool is registered under.
 */
package nstream.adapter.postgresql;

import com.zaxxer.hikari.HikariDataSource;

import java.util.function.Consumer;

import nstream.adapter.common.provision.ProvisionLoader;

import swim.agent.AgentContext;
import swim.structure.Record;
import swim.structure.Value;

/**
 * Does the host's part: registers a pool, starts a listen and a notify agent, publishes each
 * argument as a payload on channel demo, and stops both agents about two seconds later.
 */
public final class PostgresExample {

  static final class Notify extends PostgresNotifyAgent {
  }

  static HikariDataSource pool() {
    HikariDataSource pool = new HikariDataSource();
    pool.setJdbcUrl(System.getProperty("jdbcUrl", "jdbc:postgresql://localhost:5432/test?user=postgres"));
    ProvisionLoader.register("postgres", pool);
    return pool;
  }

  /**
   * Props hold one slot named prop, read as the agent's settings; each command reaches relayed as
   * "nodeUri laneUri value", for example /sink addEvent followed by the record.
   */
  static AgentContext context(String nodeUri, String prop, Value conf, Consumer<String> relayed) {
    return new AgentContext(nodeUri, Record.create(1).slot(prop, conf)) {
      @Override
      public void command(String nodeUri, String laneUri, Value value) {
        relayed.accept(nodeUri + " " + laneUri + " " + value);
      }
    };
  }

  static Value listenConf(String channel) {
    return Record.create(4).attr("postgresListenSettings").slot("channel", channel)
        .slot("connectionPoolProvisionName", "postgres").slot("contentTypeOverride", "json")
        .slot("relaySchema", Record.create(2).attr("command").slot("nodeUri", "/sink").slot("laneUri", "addEvent"));
  }

  static Value notifyConf(String channel) {
    return Record.create(2).attr("postgresNotifySettings").slot("channel", channel)
        .slot("connectionPoolProvisionName", "postgres");
  }

  public static void main(String[] args) throws InterruptedException {
    try (HikariDataSource pool = pool()) {
      PostgresListenPatch listen = new PostgresListenPatch();
      listen.open(context("/listen", "postgresListenConf", listenConf("demo"), System.out::println));
      Notify notify = new Notify();
      notify.open(context("/notify", "postgresNotifyConf", notifyConf("demo"), System.out::println));
      for (String arg : args) {
        notify.publish(arg);
      }
      // Gives the listener time to relay the published payloads before both agents stop; the pool
      // closes only after both, when the try block ends.
      Thread.sleep(2000);
      listen.close();
      notify.close();
    }
  }
}
