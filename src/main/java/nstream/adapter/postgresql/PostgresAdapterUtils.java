/*
 * Turns a configuration value into listen settings for the listen agents and refuses to return
 * null. It hands the shared settings loader the settings' names plus two builders: one from
 * properties and one from a form cast.
 */
package nstream.adapter.postgresql;

import nstream.adapter.common.AdapterUtils;

import swim.structure.Value;
import swim.util.Log;

public final class PostgresAdapterUtils {

  private PostgresAdapterUtils() {
  }

  public static PostgresListenSettings evaluateIngressSettings(Log log, Value conf) {
    PostgresListenSettings evaluated = (PostgresListenSettings) AdapterUtils.settingsFromConf(log,
        "PostgresListenSettings", "postgresListenSettings",
        conf, p -> PostgresListenSettings.moldFromProperties(log, p), PostgresListenSettings.form()::cast);
    // A null result means no builder produced settings, so it fails here with the offending conf
    // rather than leaving later calls to hit null settings.
    if (evaluated == null) {
      throw new IllegalArgumentException("Failed to generate PostgresListenSettings from conf " + conf);
    }
    return evaluated;
  }

}
