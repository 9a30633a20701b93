package app.schema;

import registry.SchemaRegistry;
import validation.SchemaLanguage;

/**
 * Base for schema languages; each subclass passes one fixed namespace URI.
 */
public abstract class BaseNamespaceSchema extends SchemaLanguage {
  public BaseNamespaceSchema(String namespaceUri) {
    // Reads the shared registry instance; the namespace itself is not stored.
    SchemaRegistry instance = SchemaRegistry.INSTANCE;
  }
}
