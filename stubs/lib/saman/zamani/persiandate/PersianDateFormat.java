// Stands in for saman.zamani.persiandate.PersianDateFormat (com.github.samanzamani:PersianDate, served only by
// JitPack): writes a PersianDate by a pattern where Y is the Persian year, m and d the Persian month and day,
// H, i and s the hour, minute and second (two digits each); other characters are copied.
package saman.zamani.persiandate;

import java.util.Locale;

public class PersianDateFormat {

    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            switch (c) {
                case 'Y': out.append(date.getShYear()); break;
                case 'm': out.append(twoDigits(date.getShMonth())); break;
                case 'd': out.append(twoDigits(date.getShDay())); break;
                case 'H': out.append(twoDigits(date.getHour())); break;
                case 'i': out.append(twoDigits(date.getMinute())); break;
                case 's': out.append(twoDigits(date.getSecond())); break;
                // Letters that the library turns into fields, such as F (month name) or l (weekday
                // name), are copied unchanged here.
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
