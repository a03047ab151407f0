// Stand-in for the maker's adapter library: only what the PostgreSQL adapters call.
module nstream.adapter.jdbc {
  requires transitive swim.structure;
  requires transitive com.zaxxer.hikari;
  requires transitive java.sql;
  requires com.fasterxml.jackson.databind;

  exports nstream.adapter.common;
  exports nstream.adapter.common.egress;
  exports nstream.adapter.common.ingress;
  exports nstream.adapter.common.provision;
  exports nstream.adapter.common.schedule;
}
