// Stands in for saman.zamani.persiandate.PersianDate (com.github.samanzamani:PersianDate, served only by JitPack):
// a moment held as Gregorian date and time, with its Persian (Jalali, solar Hijri) date worked out from it.
package saman.zamani.persiandate;

import java.util.Calendar;

public class PersianDate {

    private static final int[] GRG_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int grgYear, grgMonth, grgDay, hour, minute, second;
    private int shYear, shMonth, shDay;

    // Now, in the default time zone.
    public PersianDate() {
        Calendar now = Calendar.getInstance();
        initGrgDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    // month is 1-12.
    public PersianDate initGrgDate(int year, int month, int day, int hour, int minute, int second) {
        this.grgYear = year;
        this.grgMonth = month;
        this.grgDay = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        toPersian();
        return this;
    }

    // Counts the days from a fixed origin, then splits them into 33-year cycles (8 leap years each),
    // 4-year groups and years; Farvardin to Shahrivar have 31 days, Mehr to Bahman 30, Esfand 29 or 30.
    private void toPersian() {
        int y = grgMonth > 2 ? grgYear + 1 : grgYear;
        int days = 355666 + 365 * grgYear + (y + 3) / 4 - (y + 99) / 100 + (y + 399) / 400
                + grgDay + GRG_DAYS_BEFORE_MONTH[grgMonth - 1];
        int year = -1595 + 33 * (days / 12053);
        days %= 12053;
        year += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        shYear = year;
        if (days < 186) {
            shMonth = 1 + days / 31;
            shDay = 1 + days % 31;
        } else {
            shMonth = 7 + (days - 186) / 30;
            shDay = 1 + (days - 186) % 30;
        }
    }

    public int getGrgYear() {
        return grgYear;
    }

    public int getGrgMonth() {
        return grgMonth;
    }

    public int getGrgDay() {
        return grgDay;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getShYear() {
        return shYear;
    }

    public int getShMonth() {
        return shMonth;
    }

    public int getShDay() {
        return shDay;
    }

    // Milliseconds since the epoch of this date and time in the default time zone.
    public long getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(grgYear, grgMonth - 1, grgDay, hour, minute, second);
        return c.getTimeInMillis();
    }
}
