// Stand-in for Cocoa-Java's NSTabViewItem: one tab, known by its identifier.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSTabViewItem extends NSObject {
    private Object identifier;
    private String label = "";

    public Object identifier() {
        return identifier;
    }

    public void setIdentifier(Object identifier) {
        this.identifier = identifier;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
