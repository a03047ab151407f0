/*
 * Holds the four settings for a PostgreSQL listen adapter: a channel, a connection pool provision
 * name, a content type override and a relay schema held as a parsed structure. Instances are
 * immutable and come from the full constructor, the shared all-null default, or
 * moldFromProperties, which reads string properties and parses the schema as JSON. form() builds a
 * reflective swim Form for the class on first use, and debug renders the settings as a
 * builder-style call chain.
 */
package nstream.adapter.postgresql;

import java.util.Properties;

import nstream.adapter.common.AdapterSettings;
import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.ingress.AssemblyException;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;
import swim.structure.Value;
import swim.util.Log;

/**
 * The tag names the record this class maps to when converted through its Form.
 */
@Tag("postgresListenSettings")
public class PostgresListenSettings implements AdapterSettings {

    /**
     * Any of these fields may be null, for example when a property key is missing or the default
     * instance is used.
     */
    private final String channel;
    private final String connectionPoolProvisionName;  
    private final String contentTypeOverride;
    /**
     * Kept as a parsed Value rather than raw text, so a malformed schema is caught once, when the
     * settings are built.
     */
    private final Value relaySchema;


    public PostgresListenSettings(String channel, String connectionPoolProvisionName, 
        String contentTypeOverride, Value relaySchema) {
      
      this.channel                      = channel;
      this.connectionPoolProvisionName  = connectionPoolProvisionName;
      this.contentTypeOverride          = contentTypeOverride;
      this.relaySchema                  = relaySchema;
    }
  
    /**
     * DEFAULT uses this constructor, so every getter on the default instance returns null.
     */
    public PostgresListenSettings() {
      this(null, null, null, null);
    }

    public String channel() {
      return channel;
    }
  
    public String connectionPoolProvisionName() {
      return connectionPoolProvisionName;
    }
    
    public String contentTypeOverride() {
      return contentTypeOverride;
    }
  
    public Value relaySchema() {
      return relaySchema;
    }

    @Override
    public <T> Output<T> debug(Output<T> output) {
      // Prints a call chain such as PostgresListenSettings.of().channel("c")..., with each value
      // written through debug.
      output = output.write("PostgresListenSettings").write('.').write("of").write('(').write(')')
          .write('.').write("channel").write('(').debug(channel).write(')')
          .write('.').write("connectionPoolProvisionName").write('(').debug(connectionPoolProvisionName).write(')')
          .write('.').write("contentTypeOverride").write('(').debug(contentTypeOverride).write(')')
          .write('.').write("relaySchema").write('(').debug(relaySchema).write(')');
      return output;
    }
  
    @Override
    public String toString() {
      return Format.debug(this);
    }

    @Kind
    private static Form<PostgresListenSettings> form;

    private static final PostgresListenSettings DEFAULT =
        new PostgresListenSettings();

    /**
     * Built by reflection on the first call and cached in the static field for all later calls.
     */
    public static Form<PostgresListenSettings> form() {
        if (form == null) {
            form = Form.forClass(PostgresListenSettings.class);
        }
        return form;
    }
          
    /**
     * Returns the same shared all-null instance on every call.
     */
    public static PostgresListenSettings defaultSettings() {
        return DEFAULT;
    }

    /**
     * Reads the keys channel, connectionPoolProvisionName, contentTypeOverride and relaySchema,
     * the last written as JSON. Returns null when relaySchema is malformed.
     */
    public static PostgresListenSettings moldFromProperties(Log log, Properties properties) {
        try {
            // A missing key gives null from getProperty, and that null is stored as is.
            return new PostgresListenSettings(properties.getProperty("channel"),
                properties.getProperty("connectionPoolProvisionName"),
                properties.getProperty("contentTypeOverride"),
                AdapterUtils.assembleContent(properties.getProperty("relaySchema"), "json"));
        } catch (AssemblyException assemblyException) {
            // The failure is only logged, so callers get null instead of an exception and must
            // check for it.
            log.warn(assemblyException);
            return null;
        }
    }

}
