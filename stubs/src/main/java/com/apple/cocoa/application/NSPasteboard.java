// Stand-in for Cocoa-Java's NSPasteboard: data of declared types, as a drag carries it.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSObject;

public class NSPasteboard extends NSObject {
    private NSArray types = new NSArray();
    private final NSMutableDictionary data = new NSMutableDictionary();

    public int declareTypes(NSArray types, Object owner) {
        this.types = types;
        return 0;
    }

    public NSArray types() {
        return types;
    }

    // the first of the given types that the pasteboard holds, null when it holds none of them
    public String availableTypeFromArray(NSArray wanted) {
        for (int i = 0; i < wanted.count(); i++) {
            if (types.containsObject(wanted.objectAtIndex(i)))
                return (String)wanted.objectAtIndex(i);
        }
        return null;
    }

    public boolean setDataForType(Object value, String type) {
        data.setObjectForKey(value, type);
        return true;
    }

    public String stringForType(String type) {
        return (String)data.objectForKey(type);
    }
}
