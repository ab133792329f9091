// Stand-in for Cocoa-Java's NSTimer: once added to the run loop it invokes its selector on its
// target with itself as the argument, after its interval and again every interval if it repeats.
package com.apple.cocoa.foundation;

public class NSTimer extends NSObject {
    final double interval;
    final Object target;
    final NSSelector selector;
    final boolean repeats;
    long fireTime;
    boolean valid = true;

    public NSTimer(double seconds, Object target, NSSelector selector, Object userInfo, boolean repeats) {
        this.interval = seconds;
        this.target = target;
        this.selector = selector;
        this.repeats = repeats;
    }

    public void invalidate() {
        valid = false;
        NSRunLoop.currentRunLoop().removeTimer(this);
    }

    void fire() {
        try {
            selector.invoke(target, new Object[] { this });
        } catch (Exception e) {
            System.out.println("NSTimer: " + selector.name() + " failed: " + e);
            e.printStackTrace();
        }
    }
}
