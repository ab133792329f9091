// Stand-in for Cocoa-Java's NSRange: a location and a length.
package com.apple.cocoa.foundation;

public class NSRange {
    public final int location;
    public final int length;

    public NSRange(int location, int length) {
        this.location = location;
        this.length = length;
    }
}
