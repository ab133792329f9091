// Stand-in for Cocoa-Java's NSArray: an ordered list of objects.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NSArray extends NSObject {
    protected final List list = new ArrayList();

    public NSArray() {
    }

    public NSArray(Object object) {
        list.add(object);
    }

    public NSArray(Object[] objects) {
        list.addAll(Arrays.asList(objects));
    }

    // a copy of the array, an empty one for null
    public NSArray(NSArray array) {
        if (array != null)
            list.addAll(array.list);
    }

    public static NSArray componentsSeparatedByString(String string, String separator) {
        NSArray array = new NSArray();
        int start = 0;
        int found;
        while ((found = string.indexOf(separator, start)) >= 0) {
            array.list.add(string.substring(start, found));
            start = found + separator.length();
        }
        array.list.add(string.substring(start));
        return array;
    }

    public int count() {
        return list.size();
    }

    public Object objectAtIndex(int index) {
        return list.get(index);
    }

    public boolean containsObject(Object object) {
        return list.contains(object);
    }

    /**
     * Prints Java's list form, such as "[a, b]", unlike Cocoa, whose description gives the
     * property-list form in parentheses, such as "(a, b)".
     */
    public String toString() {
        return list.toString();
    }
}
