// Stand-in for Cocoa-Java's NSGregorianDateFormatter: formats dates; of the strftime-like
// formats it knows %c, the one SlashDock uses: the date and time, as "Thu Dec 10 17:20:21 2026".
package com.apple.cocoa.foundation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NSGregorianDateFormatter extends NSFormatter {
    private final String format;

    public NSGregorianDateFormatter(String format, boolean allowsNaturalLanguage) {
        this.format = format;
    }

    public String stringForObjectValue(Object object) throws FormattingException {
        if (!(object instanceof NSGregorianDate))
            throw new FormattingException("not a date: " + object);
        return format.replace("%c", new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US).format(((NSGregorianDate)object).date));
    }
}
