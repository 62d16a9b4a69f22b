/*
 * Formats dates with two per-instance ThreadLocal SimpleDateFormat objects: a compact 14-digit
 * pattern for Date and a dotted pattern with the time zone for Calendar.
 */
package cfca.sadk.seal.base.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {
    /**
     * 每个线程各自持有 SimpleDateFormat，避免线程安全问题
     */
    final ThreadLocal<DateFormat> dateF = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmss");
        }
    };

    final public String getDateString(Date date) {
        return dateF.get().format(date);
    }

    final ThreadLocal<DateFormat> signDate = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
        }
    };

    final public String getDateString(Calendar calender) {
        // Uses only the calendar's instant, so the output is shown in the formatter's default time
        // zone, not the calendar's zone.
        return signDate.get().format(calender.getTime());
    }
}
