package dir;

import java.util.Calendar;

/**
 * Date comparisons for the date labels of folder listings.
 */
public final class DirDateUtils {
    public static final Companion Companion = new Companion();

    private DirDateUtils() {
    }

    public static final class Companion {
        /**
         * True when both dates fall in the same month of the same year.
         */
        public boolean isSameMonth(Calendar first, Calendar second) {
            return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                    && first.get(Calendar.MONTH) == second.get(Calendar.MONTH);
        }
    }
}
