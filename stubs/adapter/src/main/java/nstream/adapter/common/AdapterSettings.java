package nstream.adapter.common;

import swim.codec.Debug;

/** Stand-in: an adapter's settings. */
public interface AdapterSettings extends Debug {
}
