/*
 * Two kinds of data: a file's own content or its thumbnail.
 */
package com.fenlerel.connect.common.files;

public enum DataType {
    file,
    thumb
}
