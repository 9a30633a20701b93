package com.fenlerel.connect.common.testbeans;

/**
 * State of a test process.
 */
public enum Status {
  running,
  finished,
  failed
}
