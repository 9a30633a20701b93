/*
 * Plain mutable record of one task's state; enabled starts true, and the other fields start at
 * Java defaults.
 */
package app.privovia;

@SuppressWarnings("WeakerAccess")
public final class TaskStatus {
    public boolean enabled = true;
    public boolean finished;
    public boolean failed;
    public long startTime, endTime;
    public String title;
    public String message;

}
