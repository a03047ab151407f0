// Stand-in for the maker's swim libraries: only what the adapters call.
module swim.structure {
  exports swim.agent;
  exports swim.codec;
  exports swim.concurrent;
  exports swim.structure;
  exports swim.util;
}
