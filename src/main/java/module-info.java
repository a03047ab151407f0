/**
 * Postgres adapter module, open for reflection, exporting its single package.
 */
open module nstream.adapter.postgresql {

    requires transitive org.postgresql.jdbc;
    requires transitive nstream.adapter.jdbc;

    requires swim.structure;

    exports nstream.adapter.postgresql;
}
