/*
 * Supplies the RELAX NG 0.9 structure namespace URI to the base constructor.
 */
package app.schema;

public final class RelaxNgSchema extends BaseNamespaceSchema {
  public RelaxNgSchema() {
    super("http://relaxng.org/ns/structure/0.9");
  }
}
