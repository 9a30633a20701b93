package scheduling;

import java.util.Calendar;

import alarm.scheduling.AlarmScheduler;

/**
 * Daily service starts by alarm, for devices where the job scheduler is not used (see
 * AlarmScheduler.isJobSchedulerSupported); elsewhere the JobServiceHelper jobs do the same work.
 */
public final class ServiceScheduler {
    public static final boolean enabled = !AlarmScheduler.isJobSchedulerSupported;

    private ServiceScheduler() {
    }

    /**
     * The next time, from now on, within the hours [fromHour, toHour) of a day; the minute in that
     * window is fixed per key, so a task keeps its slot from day to day.
     */
    public static long getScheduleSpec(int fromHour, int toHour, String key) {
        int windowMinutes = Math.max(1, (toHour - fromHour) * 60);
        int offset = (key.hashCode() & 0x7fffffff) % windowMinutes;
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, fromHour);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.MINUTE, offset);
        if (next.getTimeInMillis() <= System.currentTimeMillis())
            next.add(Calendar.DAY_OF_YEAR, 1);
        return next.getTimeInMillis();
    }

    /**
     * Starts the service's action at the given time, then daily.
     */
    public static void schedule(Class<?> service, String action, long time, int pType, boolean cancelPending) {
        AlarmScheduler.scheduleAlarm(service, action, time, pType, cancelPending);
    }
}
