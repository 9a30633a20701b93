/*
 * Checked IOException subtype with no members of its own.
 */
package com.fenlerel.tempFiles;

import java.io.IOException;

public class TempFilesManagerDeadException extends IOException {
}
