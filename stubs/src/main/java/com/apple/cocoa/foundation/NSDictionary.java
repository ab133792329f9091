// Stand-in for Cocoa-Java's NSDictionary: objects by key; like Cocoa's, it holds no null key or value.
package com.apple.cocoa.foundation;

import java.util.Hashtable;

public class NSDictionary extends NSObject {
    protected final Hashtable table = new Hashtable();

    public NSDictionary() {
    }

    // a copy of the dictionary, an empty one for null
    public NSDictionary(NSDictionary dictionary) {
        if (dictionary != null)
            table.putAll(dictionary.table);
    }

    public Object objectForKey(Object key) {
        return table.get(key);
    }

    public NSEnumerator keyEnumerator() {
        return new NSEnumerator(table.keySet().iterator());
    }
}
