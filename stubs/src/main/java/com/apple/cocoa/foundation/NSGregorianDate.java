// Stand-in for Cocoa-Java's NSGregorianDate: a moment, made now.
package com.apple.cocoa.foundation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NSGregorianDate extends NSObject {
    final Date date = new Date();

    public NSGregorianDate() {
    }

    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(date);
    }
}
