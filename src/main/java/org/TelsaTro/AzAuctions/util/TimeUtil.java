package org.TelsaTro.AzAuctions.util;

public final class TimeUtil {
    private TimeUtil() {}

    /**
     * Days, hours, minutes and seconds, leaving out leading zero units: 90061000 ms gives
     * "1d 1h 1m 1s". Zero or less gives "0s".
     */
    public static String formatDuration(long millis) {
        long s = Math.max(0L, millis / 1000L);
        long d = s / 86400L, h = (s % 86400L) / 3600L, m = (s % 3600L) / 60L;
        StringBuilder out = new StringBuilder();
        if (d > 0) out.append(d).append("d ");
        if (d > 0 || h > 0) out.append(h).append("h ");
        if (d > 0 || h > 0 || m > 0) out.append(m).append("m ");
        return out.append(s % 60L).append("s").toString();
    }
}
