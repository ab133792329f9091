// Stand-in for Cocoa-Java's NSEnumerator: a java.util.Enumeration over a collection's objects.
package com.apple.cocoa.foundation;

import java.util.Enumeration;
import java.util.Iterator;

public class NSEnumerator implements Enumeration {
    private final Iterator iterator;

    public NSEnumerator(Iterator iterator) {
        this.iterator = iterator;
    }

    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    public Object nextElement() {
        return iterator.next();
    }
}
