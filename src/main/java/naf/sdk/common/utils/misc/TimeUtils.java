package naf.sdk.common.utils.misc;

public class TimeUtils {
    /** true while now lies in [start, end], both in Unix seconds. */
    public static boolean checkDownTime(long start, long end) {
        long now = System.currentTimeMillis() / 1000;
        return start <= now && now <= end;
    }
}
