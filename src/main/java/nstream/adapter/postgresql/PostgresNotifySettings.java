/*
 * Immutable notify settings holding the channel name and the provision name of the connection
 * pool. The tagged form maps them to and from structured values, and debug renders the same fields
 * as chained builder calls.
 */
package nstream.adapter.postgresql;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;

@Tag("postgresNotifySettings")
public class PostgresNotifySettings implements AdapterSettings {

  private final String channel;
  private final String connectionPoolProvisionName;

  /**
   * Either argument may be null; the no-arg constructor and the default instance set both to null.
   */
  public PostgresNotifySettings(String channel, String connectionPoolProvisionName) {
    this.channel = channel;
    this.connectionPoolProvisionName = connectionPoolProvisionName;
  }

  public PostgresNotifySettings() {
    this(null, null);
  }

  public String channel() {
    return channel;
  }

  public String connectionPoolProvisionName() {
    return connectionPoolProvisionName;
  }

  /**
   * Writes a builder-style expression, e.g. channel x and pool p produce
   * PostgresNotifySettings.of().channel("x").connectionPoolProvisionName("p").
   */
  public <T> Output<T> debug(Output<T> output) {
    output = output.write("PostgresNotifySettings").write('.').write("of").write('(').write(')')
        .write('.').write("channel").write('(').debug(channel).write(')')
        .write('.').write("connectionPoolProvisionName").write('(').debug(connectionPoolProvisionName).write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  @Kind
  private static Form<PostgresNotifySettings> form;

  /**
   * The form is created on first use from the class's fields and cached in the static field marked
   * as the kind.
   */
  public static Form<PostgresNotifySettings> form() {
    if (form == null) {
      form = Form.forClass(PostgresNotifySettings.class);
    }
    return form;
  }

  private static final PostgresNotifySettings DEFAULT = new PostgresNotifySettings();

  public static PostgresNotifySettings defaultSettings() {
    return DEFAULT;
  }
}
