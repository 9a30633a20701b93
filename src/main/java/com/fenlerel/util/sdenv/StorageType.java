/*
 * Lists four storage kinds; the explicit constructor adds no behaviour.
 */
package com.fenlerel.util.sdenv;

public enum StorageType {
    INTERNAL,
    USB,
    DEFAULT_EXTERNAL,
    EXTERNAL;

    StorageType() {
    }
}
