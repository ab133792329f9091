// Stand-in for Cocoa-Java's NSRunLoop: the one run loop of the stand-in host, run by the main
// thread. It fires the timers added to it when they are due and, between them, the work that
// the host hands it (the typed commands), one piece at a time.
package com.apple.cocoa.foundation;

import java.util.LinkedList;

public class NSRunLoop {
    public static final String DefaultRunLoopMode = "NSDefaultRunLoopMode";

    private static final NSRunLoop current = new NSRunLoop();
    private final LinkedList timers = new LinkedList();
    private final LinkedList work = new LinkedList();
    private long workHeldUntil = 0;

    public static NSRunLoop currentRunLoop() {
        return current;
    }

    public synchronized void addTimerForMode(NSTimer timer, String mode) {
        timer.fireTime = System.currentTimeMillis() + (long)(timer.interval * 1000);
        timers.add(timer);
        notifyAll();
    }

    synchronized void removeTimer(NSTimer timer) {
        timers.remove(timer);
    }

    // hands a piece of work to the run loop
    public synchronized void perform(Runnable runnable) {
        work.add(runnable);
        notifyAll();
    }

    // the run loop fires only timers for that many seconds before it takes the next piece of work
    public synchronized void holdWork(double seconds) {
        workHeldUntil = System.currentTimeMillis() + (long)(seconds * 1000);
    }

    // runs forever, or until a piece of work ends the program
    public void run() {
        while (true) {
            Object next = null;
            synchronized (this) {
                while (next == null) {
                    long now = System.currentTimeMillis();
                    long wake = Long.MAX_VALUE;
                    NSTimer due = null;
                    for (int i = 0; i < timers.size(); i++) {
                        NSTimer timer = (NSTimer)timers.get(i);
                        if (due == null || timer.fireTime < due.fireTime)
                            due = timer;
                    }
                    if (due != null && due.fireTime <= now) {
                        timers.remove(due);
                        if (due.repeats) {
                            due.fireTime = now + (long)(due.interval * 1000);
                            timers.add(due);
                        }
                        next = due;
                    } else if (!work.isEmpty() && workHeldUntil <= now) {
                        next = work.removeFirst();
                    } else {
                        if (due != null)
                            wake = due.fireTime;
                        if (!work.isEmpty())
                            wake = Math.min(wake, workHeldUntil);
                        try {
                            wait(wake == Long.MAX_VALUE ? 0 : Math.max(1, wake - now));
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
            if (next instanceof NSTimer) {
                if (((NSTimer)next).valid)
                    ((NSTimer)next).fire();
            } else {
                ((Runnable)next).run();
            }
        }
    }
}
