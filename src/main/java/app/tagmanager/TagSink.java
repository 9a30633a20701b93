/*
 * Marker interface with no methods; code in this package casts sinks to ConfigEditor before using
 * them.
 */
package app.tagmanager;

public interface TagSink {
}
