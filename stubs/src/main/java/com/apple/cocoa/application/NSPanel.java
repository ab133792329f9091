// Stand-in for Cocoa-Java's NSPanel: a titled window; ordered front, it prints its title.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSPanel extends NSObject {
    private String title = "";
    private boolean visible;

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void makeKeyAndOrderFront(Object sender) {
        visible = true;
        System.out.println("window: " + title);
    }
}
