/*
 * Recovers the capture time from an intruder photo path.
 */
package raldezo.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class IntruderDates {
    // 从文件名 INTRUDER_yyyyMMdd_HHmmss.xxx 中解析时间
    public static long parseIntruderTime(String path) {
        long time = 0;
        try {
            final int pos = path.lastIndexOf("INTRUDER_");
            final String sub = path.substring(
                    pos +"INTRUDER_".length(),
                    path.lastIndexOf('.'));
            time = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .parse(sub).getTime();
        } catch (ParseException ignored) {
        }
        return time;
    }
}
