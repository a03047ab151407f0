/*
 * Receives Postgres LISTEN/NOTIFY messages on the configured channel and feeds each one to the
 * ingestion path. stageReception must run first: it loads the settings, takes the connection pool
 * from the provision loader, borrows one connection and issues LISTEN on it, then starts a
 * repeating timer that drains pending notifications from that same connection. The connection
 * stays borrowed until cancel stops the timer and runs UNLISTEN, which hands the connection back
 * to the pool.
 */
package nstream.adapter.postgresql;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import nstream.adapter.common.ingress.IngestorMetricsAgent;
import nstream.adapter.common.provision.ProvisionLoader;
import nstream.adapter.common.schedule.DeferrableException;

import org.postgresql.PGConnection;
import org.postgresql.PGNotification;
import org.postgresql.jdbc.PgConnection;

import swim.concurrent.TimerRef;
import swim.structure.Value;

public abstract class PostgresListenAgent
    extends IngestorMetricsAgent<PostgresListenSettings, PGNotification> {

  protected HikariDataSource pool;
  /**
   * Both the pool wrapper and its unwrapped driver connection are held, because notifications come
   * from the driver connection while closing the wrapper is what returns it to the pool.
   */
  protected volatile Connection pooledConnection;
  protected volatile PgConnection connection;
  protected TimerRef pollTimer;

  protected void assignPool(HikariDataSource pool) {
    this.pool = pool;
  }

  protected void listen() {
    try {
      pooledConnection = pool.getConnection();
      // getNotifications is a driver-specific call, so the pooled wrapper is unwrapped to the
      // underlying driver connection.
      connection = (PgConnection) pooledConnection.unwrap(PGConnection.class);
      try (Statement statement = connection.createStatement()) {
        statement.execute("LISTEN " + ingressSettings.channel());
        info("Started listening to channel '" + ingressSettings.channel() + "'");
      }
    } catch (SQLException sqlException) {
      // On failure the borrowed connection is closed and both fields are cleared, so no half-set
      // listener remains. Any close error is attached to the original exception rather than hiding
      // it.
      if (pooledConnection != null) {
        connection = null;
        try {
          pooledConnection.close();
        } catch (SQLException closeException) {
          sqlException.addSuppressed(closeException);
        }
        pooledConnection = null;
      }
      throw new RuntimeException(nodeUri() + ": Failed to listen", sqlException);
    }
  }

  /**
   * Requires a prior successful listen; with connection null the createStatement call throws a
   * NullPointerException.
   */
  protected void unlisten() {
    try {
      try (Statement statement = connection.createStatement()) {
        statement.execute("UNLISTEN " + ingressSettings.channel());
        info("Stopped listening to channel '" + ingressSettings.channel() + "'");
      } finally {
        // Fields are cleared and the connection goes back to the pool even if UNLISTEN throws.
        connection = null;
        pooledConnection.close();
        pooledConnection = null;
      }
    } catch (SQLException sqlException) {
      throw new RuntimeException(nodeUri() + ": Failed to un-listen", sqlException);
    }
  }

  protected void ingestNotifications() throws DeferrableException {
    try {
      // The driver returns null when nothing is pending, hence the check. Each tick ingests every
      // notification queued since the last one.
      PGNotification[] notifications = connection.getNotifications();
      if (notifications != null) {
        for (PGNotification notification: notifications) {
          ingestOrContinue(notification);
        }
      }
    } catch (SQLException sqlException) {
      throw new DeferrableException("Failed to get notifications", sqlException);
    }
  }

  protected void cancel() {
    // The timer is stopped before unlisten clears the connection, so a later poll cannot run
    // against the null field.
    cancelTimer();
    unlisten();
  }

  protected void cancelTimer() {
    if (pollTimer != null) {
      pollTimer.cancel();
    }
  }

  @Override
  protected PostgresListenSettings parseIngressSettings(Value prop) {
    return PostgresAdapterUtils.evaluateIngressSettings(labeledLog, prop);
  }

  protected void stageReception() {
    loadSettings("postgresListenConf");
    assignPool((HikariDataSource) ProvisionLoader.getProvision(ingressSettings.connectionPoolProvisionName()).value());
    listen();
    // The returned timer is stored so cancelTimer can stop it; ingestNotifications is the task run
    // on each tick.
    pollTimer = scheduleWithFixedDelay(() -> pollTimer, 0L, 1000L, this::ingestNotifications);
  }
}
