// Stand-in for Cocoa-Java's NSMenuItem: a title, an action sent to a target, a state, an image,
// a submenu; a separator is an item of its own kind.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

public class NSMenuItem extends NSObject {
    private String title = "";
    private NSSelector action;
    private Object target;
    private boolean enabled = true;
    private int state = NSCell.OffState;
    private NSImage image;
    private Object representedObject;
    private NSMenu submenu;
    private boolean separator;

    public NSMenuItem() {
    }

    public NSMenuItem(String title, NSSelector action, String keyEquivalent) {
        this.title = title;
        this.action = action;
    }

    public static NSMenuItem protocolSeparatorItem() {
        NSMenuItem item = new NSMenuItem();
        item.separator = true;
        return item;
    }

    public boolean isSeparatorItem() {
        return separator;
    }

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAction(NSSelector action) {
        this.action = action;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int state() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setImage(NSImage image) {
        this.image = image;
    }

    public void setRepresentedObject(Object object) {
        representedObject = object;
    }

    public NSMenu submenu() {
        return submenu;
    }

    public void setSubmenu(NSMenu submenu) {
        this.submenu = submenu;
    }

    // what choosing the item does: its action sent to its target, with the item as sender
    void choose() throws Exception {
        if (action != null && target != null)
            action.invoke(target, new Object[] { this });
    }
}
