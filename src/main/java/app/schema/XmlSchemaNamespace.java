/*
 * Supplies the W3C XML Schema namespace URI to the base constructor.
 */
package app.schema;

public final class XmlSchemaNamespace extends BaseNamespaceSchema {
  public XmlSchemaNamespace() {
    super("http://www.w3.org/2001/XMLSchema");
  }
}
