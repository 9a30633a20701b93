/*
 * Empty interface with no methods; implementers only take on the type.
 */
package app.util;

public interface UploadHandle {
}
