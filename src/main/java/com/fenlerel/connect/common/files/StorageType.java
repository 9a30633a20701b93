/*
 * Two storage kinds, named gs and bb, with no behavior attached.
 */
package com.fenlerel.connect.common.files;

public enum StorageType {
    gs,
    bb
}
