/*
 * Checked exception with no members, used to signal an OpenAPI configuration failure.
 */
package io.swagger.v3.oas.integration;

public class OpenApiConfigurationException extends Exception {
}
