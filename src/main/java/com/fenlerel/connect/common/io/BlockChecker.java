package com.fenlerel.connect.common.io;

/**
 * Tells CommandServer whether a Blockable command (named by Method.toString()) is switched off.
 */
public interface BlockChecker {
    boolean isBlocked(String method);
}
