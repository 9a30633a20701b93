package core;

/**
 * A long that a method fills in for its caller (an out parameter).
 */
public final class LongHolder {
    public long value;
}
