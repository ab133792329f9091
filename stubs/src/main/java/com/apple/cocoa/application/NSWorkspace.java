// Stand-in for Cocoa-Java's NSWorkspace: opening a URL prints "open <url>", standing in for the browser.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

import java.net.URL;

public class NSWorkspace extends NSObject {
    private static final NSWorkspace sharedWorkspace = new NSWorkspace();

    public static NSWorkspace sharedWorkspace() {
        return sharedWorkspace;
    }

    /**
     * Always true here; Cocoa returns false when the URL cannot be opened.
     */
    public boolean openURL(URL url) {
        System.out.println("open " + url);
        return true;
    }
}
