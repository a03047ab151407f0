/*
 * Publishes strings as Postgres NOTIFY messages on the configured channel. On start,
 * stagePublication loads the settings and takes a connection pool from the provision loader; each
 * publish then borrows a connection, sends one NOTIFY and returns the connection to the pool on
 * close.
 */
package nstream.adapter.postgresql;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import nstream.adapter.common.egress.PublisherAgent;
import nstream.adapter.common.provision.ProvisionLoader;

import swim.structure.Value;

public abstract class PostgresNotifyAgent
    extends PublisherAgent<PostgresNotifySettings, String> {

  protected HikariDataSource pool;

  protected void assignPool(HikariDataSource pool) {
    this.pool = pool;
  }

  @Override
  protected void publish(String publishable) {
    try (Connection connection = pool.getConnection();
         Statement statement = connection.createStatement()) {
      // A null publishable sends a NOTIFY with no payload. Otherwise single quotes are doubled so
      // the text stays one SQL string literal, e.g. it's becomes 'it''s'.
      if (publishable == null) {
        statement.execute("NOTIFY " + egressSettings.channel());
      } else {
        statement.execute("NOTIFY " + egressSettings.channel() + ", '" + publishable.replace("'", "''") + "'");
      }
    } catch (SQLException sqlException) {
      throw new RuntimeException(nodeUri() + ": Failed to notify", sqlException);
    }
  }

  @Override
  protected PostgresNotifySettings parseEgressSettings(Value prop) {
    // When the conf cannot be cast, the shared default is used, and both of its fields are null.
    PostgresNotifySettings settings = PostgresNotifySettings.form().cast(prop);
    return settings == null ? PostgresNotifySettings.defaultSettings() : settings;
  }

  protected void stagePublication() {
    loadSettings("postgresNotifyConf");
    assignPool((HikariDataSource) ProvisionLoader.getProvision(egressSettings.connectionPoolProvisionName()).value());
    info("Successfully assigned connection pool for notifying");
  }

  public void didStart() {
    info("didStart");
    stagePublication();
  }

  /**
   * Only logs; the pool is taken from the provision and is not closed here.
   */
  public void willStop() {
    info("willStop");
  }
}
