// Stand-in for Cocoa-Java's NSMutableArray: an NSArray that can be changed and sorted.
package com.apple.cocoa.foundation;

import java.util.Collections;
import java.util.Comparator;

public class NSMutableArray extends NSArray {
    public NSMutableArray() {
    }

    public NSMutableArray(NSArray array) {
        super(array);
    }

    public void addObject(Object object) {
        list.add(object);
    }

    public void addObjectsFromArray(NSArray array) {
        list.addAll(array.list);
    }

    public void insertObjectAtIndex(Object object, int index) {
        list.add(index, object);
    }

    public void removeObjectAtIndex(int index) {
        list.remove(index);
    }

    public void removeAllObjects() {
        list.clear();
    }

    // orders the objects by the int that the selector returns, invoked on one object with the other
    public void sortUsingSelector(final NSSelector selector) {
        Collections.sort(list, new Comparator() {
            public int compare(Object a, Object b) {
                try {
                    return ((Number)selector.invoke(a, new Object[] { b })).intValue();
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot sort by " + selector.name(), e);
                }
            }
        });
    }
}
