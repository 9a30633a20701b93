/*
 * Tracks two boolean flags and reports when both have been set, updating and checking them under
 * the instance lock.
 */
package app.util;

public final class FlagTracker
{
    public final boolean[] flags = new boolean[2];

    public FlagTracker()
    {
        for (int i = 0; i < flags.length; ++i)
            flags[i] = false;
    }

    /**
     * Index must be 0 or 1. For example, marking 0 and then 1 returns false and then true, and
     * marking 0 twice stays false.
     */
    public final boolean markAndCheckAllSet(int index)
    {
        synchronized(this) {
            flags[index] = true;
            boolean allSet = true;

            synchronized(this) {
                for (boolean flag : flags)
                    if (!flag) {
                        allSet = false;
                        break;
                    }
            }

            return allSet;
        }
    }
}
