package nstream.adapter.common.provision;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in: named resources, such as connection pools, that the host registers. */
public final class ProvisionLoader {
  private static final Map<String, Provision> PROVISIONS = new ConcurrentHashMap<>();

  public record Provision(Object value) {
  }

  public static void register(String name, Object value) {
    PROVISIONS.put(name, new Provision(value));
  }

  public static Provision getProvision(String name) {
    return PROVISIONS.get(name);
  }
}
