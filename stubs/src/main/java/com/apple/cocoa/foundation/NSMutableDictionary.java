// Stand-in for Cocoa-Java's NSMutableDictionary: an NSDictionary that can be changed.
package com.apple.cocoa.foundation;

public class NSMutableDictionary extends NSDictionary {
    public NSMutableDictionary() {
    }

    public NSMutableDictionary(NSDictionary dictionary) {
        super(dictionary);
    }

    public void setObjectForKey(Object object, Object key) {
        table.put(key, object);
    }
}
