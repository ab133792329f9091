// Stand-in for Cocoa-Java's NSPathUtilities: "~" is the user.home property.
package com.apple.cocoa.foundation;

public class NSPathUtilities {
    public static String stringByExpandingTildeInPath(String path) {
        if (path.equals("~") || path.startsWith("~/"))
            return System.getProperty("user.home") + path.substring(1);
        return path;
    }
}
