// Stand-in for Cocoa-Java's NSAutoreleasePool: Java collects its own garbage, so a pool is only a number.
package com.apple.cocoa.foundation;

public class NSAutoreleasePool {
    public static int push() {
        return 0;
    }

    public static void pop(int pool) {
    }
}
