/*
 * Runs the PostgreSQL listen and notify adapters against a live database through one shared Hikari
 * pool, which PostgresExample registers as provision postgres. Listen tests give a
 * PostgresListenPatch a context that appends each command's text to a queue, fire NOTIFY on
 * another pooled connection, then poll the queue. Every agent is opened before use and closed
 * after, because open and close run didStart and willStop on the agent's thread and wait for them.
 */
package nstream.adapter.postgresql;

import static org.junit.jupiter.api.Assertions.*;

import com.zaxxer.hikari.HikariDataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.postgresql.PGConnection;
import org.postgresql.PGNotification;

import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

/**
 * The class timeout also bounds the notify test's loop, which would otherwise wait forever if
 * fewer than two notifications arrived.
 */
@Timeout(20)
class PostgresAdapterTest {
  static HikariDataSource pool;

  @BeforeAll
  static void start() {
    pool = PostgresExample.pool();
  }

  @AfterAll
  static void stop() {
    pool.close();
  }

  /**
   * Listens on channel t and relays to /sink addEvent; open returns only after didStart has
   * finished.
   */
  static PostgresListenPatch listen(BlockingQueue<String> relayed) {
    PostgresListenPatch listen = new PostgresListenPatch();
    listen.open(PostgresExample.context("/listen", "postgresListenConf", PostgresExample.listenConf("t"), relayed::add));
    return listen;
  }

  @Test
  void listenRelaysEachNotificationAndSkipsMalformedOnes() throws Exception {
    BlockingQueue<String> relayed = new LinkedBlockingQueue<>();
    PostgresListenPatch listen = listen(relayed);
    try (Connection connection = pool.getConnection(); Statement statement = connection.createStatement()) {
      // Four notifications in one round trip: valid JSON, no payload, text that is not JSON, and a
      // JSON array.
      statement.execute("NOTIFY t, '{\"n\":1}'; NOTIFY t; NOTIFY t, 'bad'; NOTIFY t, '[2]'");
    }
    // Four notifications give three relays: {"n":1} becomes {n:1}, the bare NOTIFY gives payload
    // null, 'bad' yields nothing, and [2] becomes {2}; polling in order shows the malformed one
    // did not stop later relays.
    for (String payload : new String[] {"{n:1}", "null", "{2}"}) {
      assertEquals("/sink addEvent {channel:\"t\",payload:" + payload + "}", relayed.poll(5, TimeUnit.SECONDS));
    }
    listen.close();
  }

  @Test
  void willStopReturnsWhileNothingIsPending() {
    PostgresListenPatch listen = listen(new LinkedBlockingQueue<>());
    // With nothing in flight, close must finish within three seconds and leave the connection
    // field null.
    assertTimeoutPreemptively(Duration.ofSeconds(3), listen::close);
    assertNull(listen.connection);
  }

  @Test
  void failedListenOrUnlistenReturnsTheConnection() throws Exception {
    PostgresListenPatch bad = new PostgresListenPatch();
    // Open must fail for channel 'no such'; nothing should be relayed, so the consumer is null.
    assertThrows(RuntimeException.class, () -> bad.open(
        PostgresExample.context("/bad", "postgresListenConf", PostgresExample.listenConf("no such"), null)));
    PostgresListenPatch listen = listen(new LinkedBlockingQueue<>());
    try (Connection connection = pool.getConnection();
        PreparedStatement statement = connection.prepareStatement("SELECT pg_terminate_backend(?)")) {
      // Killing the listener's backend from another connection makes its cleanup in close fail.
      statement.setInt(1, listen.connection.getBackendPID());
      statement.execute();
    }
    assertThrows(RuntimeException.class, listen::close);
    // Zero active connections shows that both the failed open and the failed close returned their
    // connection.
    assertEquals(0, pool.getHikariPoolMXBean().getActiveConnections());
  }

  @Test
  void notifySendsQuotedAndEmptyPayloads() throws Exception {
    PostgresExample.Notify notify = new PostgresExample.Notify();
    notify.open(PostgresExample.context("/notify", "postgresNotifyConf", PostgresExample.notifyConf("n"), null));
    List<String> payloads = new ArrayList<>();
    try (Connection connection = pool.getConnection(); Statement statement = connection.createStatement()) {
      // This connection subscribes itself; each getNotifications call waits up to five seconds.
      statement.execute("LISTEN n");
      // A single quote and a null check quoting and the empty case; they must arrive in order as
      // it's and the empty string.
      notify.publish("it's");
      notify.publish(null);
      while (payloads.size() < 2) {
        for (PGNotification notification : connection.unwrap(PGConnection.class).getNotifications(5000)) {
          payloads.add(notification.getParameter());
        }
      }
      statement.execute("UNLISTEN n");
    }
    notify.close();
    assertEquals(List.of("it's", ""), payloads);
  }

  @Test
  void listenSettingsFromRecordOrPropertiesFile(@TempDir Path dir) throws Exception {
    Log log = new Log() {
      public void info(Object message) {
      }

      public void warn(Object message) {
      }
    };
    Path file = Files.writeString(dir.resolve("listen.properties"), "channel=c\nconnectionPoolProvisionName=p\n"
        + "contentTypeOverride=json\nrelaySchema={\"nodeUri\":\"/sink\",\"laneUri\":\"addEvent\"}\n");
    Value record = Record.create(4).attr("postgresListenSettings").slot("channel", "c")
        .slot("connectionPoolProvisionName", "p").slot("contentTypeOverride", "json")
        .slot("relaySchema", Record.create(2).slot("nodeUri", "/sink").slot("laneUri", "addEvent"));
    String expected = "PostgresListenSettings.of().channel(\"c\").connectionPoolProvisionName(\"p\")"
        + ".contentTypeOverride(\"json\").relaySchema({nodeUri:\"/sink\",laneUri:\"addEvent\"})";
    // The tagged record and the properties file, where relaySchema is JSON text, must give
    // settings with the same debug text.
    assertEquals(expected, PostgresAdapterUtils.evaluateIngressSettings(log, record).toString());
    assertEquals(expected, PostgresAdapterUtils.evaluateIngressSettings(log, Value.fromObject(file.toString())).toString());
    assertThrows(IllegalArgumentException.class, () -> PostgresAdapterUtils.evaluateIngressSettings(log, Record.create(0)));
  }

  @Test
  void notifySettingsCastOrFallBackToDefault() {
    PostgresNotifyAgent notify = new PostgresExample.Notify();
    assertEquals("PostgresNotifySettings.of().channel(\"c\").connectionPoolProvisionName(\"postgres\")",
        notify.parseEgressSettings(PostgresExample.notifyConf("c")).toString());
    // Any tag other than postgresNotifySettings must yield the very same default settings
    // instance.
    assertSame(PostgresNotifySettings.defaultSettings(), notify.parseEgressSettings(Record.create(0).attr("other")));
  }
}
