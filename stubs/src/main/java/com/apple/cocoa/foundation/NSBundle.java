// Stand-in for Cocoa-Java's NSBundle: the application's Resources folder is the class path,
// and its strings are not localized.
package com.apple.cocoa.foundation;

import java.io.File;
import java.net.URL;

public class NSBundle extends NSObject {
    private static final NSBundle mainBundle = new NSBundle();

    public static NSBundle mainBundle() {
        return mainBundle;
    }

    // the file path of the class-path resource name.type, null when there is none
    public String pathForResource(String name, String type) {
        URL url = NSBundle.class.getClassLoader().getResource(name + "." + type);
        if (url == null)
            return null;
        try {
            return new File(url.toURI()).getPath();
        } catch (Exception e) {
            return null;
        }
    }

    public String localizedStringForKey(String key, String value, String table) {
        return key;
    }
}
