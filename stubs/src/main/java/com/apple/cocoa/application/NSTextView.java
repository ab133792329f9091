// Stand-in for Cocoa-Java's NSTextView: holds its text; it has no screen to scroll.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRange;

public class NSTextView extends NSObject {
    private String string = "";

    public String string() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public void scrollRangeToVisible(NSRange range) {
    }

    public void didChangeText() {
    }
}
