package com.gardelin.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * Month, day and hour as "MMddHH", e.g. 2 March 14:05 gives "030214".
     */
    public static String formatMonthDayHour(Date date) {
        return new SimpleDateFormat("MMddHH", Locale.CHINA).format(date);
    }
}
