package nstream.adapter.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.Function;
import nstream.adapter.common.ingress.AssemblyException;
import swim.agent.AgentContext;
import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

/** Stand-in for the maker's adapter helpers. */
public final class AdapterUtils {
  private static final ObjectMapper JSON = new ObjectMapper();

  /** A record tagged tag goes to fromValue; a text names a .properties file for fromProperties. */
  public static Object settingsFromConf(Log log, String settingsName, String tag, Value conf,
      Function<Properties, ?> fromProperties, Function<Value, ?> fromValue) {
    if (tag.equals(conf.tag())) {
      return fromValue.apply(conf);
    }
    if (conf.stringValue() != null) {
      try (InputStream input = new FileInputStream(conf.stringValue())) {
        Properties properties = new Properties();
        properties.load(input);
        return fromProperties.apply(properties);
      } catch (IOException e) {
        log.warn(e);
      }
    }
    log.warn("Failed to get " + settingsName + " from conf " + conf);
    return null;
  }

  /** Null content is absent; override json parses it, any other gives the text. */
  public static Value assembleContent(String content, String contentTypeOverride) throws AssemblyException {
    if (content == null) {
      return Value.absent();
    }
    if (!"json".equals(contentTypeOverride)) {
      return Value.fromObject(content);
    }
    try {
      return mold(JSON.readValue(content, JsonNode.class));
    } catch (JsonProcessingException e) {
      throw new AssemblyException("Malformed JSON: " + content, e);
    }
  }

  private static Value mold(JsonNode node) {
    if (!node.isContainerNode()) {
      return Value.fromObject(node.isNumber() ? node.numberValue() : node.isBoolean() ? node.booleanValue() : node.textValue());
    }
    Record record = Record.create(node.size());
    if (node.isObject()) {
      node.properties().forEach(slot -> record.slot(slot.getKey(), mold(slot.getValue())));
    } else {
      node.forEach(item -> record.item(mold(item)));
    }
    return record;
  }

  /** Commands value to the node and lane that the schema names, e.g. @command{nodeUri:"/a",laneUri:"b"}. */
  public static void ingressDslRelay(Value relaySchema, AgentContext context, Value value) {
    context.command(relaySchema.get("nodeUri").stringValue(), relaySchema.get("laneUri").stringValue(), value);
  }
}
