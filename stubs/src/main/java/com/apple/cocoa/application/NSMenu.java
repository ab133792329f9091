// Stand-in for Cocoa-Java's NSMenu: a titled list of menu items.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSObject;

public class NSMenu extends NSObject {
    private String title;
    private final NSMutableArray items = new NSMutableArray();
    private Object delegate;

    public NSMenu() {
        this("");
    }

    public NSMenu(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public int numberOfItems() {
        return items.count();
    }

    public NSArray itemArray() {
        return new NSArray(items);
    }

    public NSMenuItem itemAtIndex(int index) {
        return (NSMenuItem)items.objectAtIndex(index);
    }

    /**
     * Adds the item without checking where it already is; Cocoa's NSMenu throws when the item
     * already belongs to another menu.
     */
    public void addItem(NSMenuItem item) {
        items.addObject(item);
    }

    public void removeItemAtIndex(int index) {
        items.removeObjectAtIndex(index);
    }

    public void setSubmenuForItem(NSMenu submenu, NSMenuItem item) {
        item.setSubmenu(submenu);
    }
}
