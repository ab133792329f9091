// Stand-in for Cocoa-Java's NSTabView: tabs, one selected; selecting one tells the delegate.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

public class NSTabView extends NSObject {
    private final NSMutableArray items = new NSMutableArray();
    private NSTabViewItem selected;
    private Object delegate;

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public void addTabViewItem(NSTabViewItem item) {
        items.addObject(item);
        if (selected == null)
            selected = item;
    }

    public NSTabViewItem selectedTabViewItem() {
        return selected;
    }

    public void selectTabViewItem(NSTabViewItem item) {
        selected = item;
        // Sends only the did-select message; Cocoa's NSTabView first asks
        // tabViewShouldSelectTabViewItem, which can refuse, and sends
        // tabViewWillSelectTabViewItem.
        NSApplication.sendIfImplemented(delegate, new NSSelector("tabViewDidSelectTabViewItem", new Class[] { NSTabView.class, NSTabViewItem.class }), new Object[] { this, item });
    }

    public void selectLastTabViewItem(Object sender) {
        selectTabViewItem((NSTabViewItem)items.objectAtIndex(items.count() - 1));
    }

    public void selectTabViewItemWithIdentifier(Object identifier) {
        for (int i = 0; i < items.count(); i++) {
            NSTabViewItem item = (NSTabViewItem)items.objectAtIndex(i);
            if (item.identifier().equals(identifier)) {
                selectTabViewItem(item);
                return;
            }
        }
        throw new IllegalArgumentException("no tab " + identifier);
    }
}
