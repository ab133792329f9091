// Stand-in for Cocoa-Java's NSNotificationCenter: a posted notification invokes the selector of
// each observer of its name (or of every name) and of its object (or of any object).
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter extends NSObject {
    private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();
    private final List observers = new ArrayList();

    public static NSNotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public synchronized void addObserver(Object observer, NSSelector selector, String name, Object object) {
        observers.add(new Object[] { observer, selector, name, object });
    }

    public void postNotification(NSNotification notification) {
        Object[] all;
        synchronized (this) {
            all = observers.toArray();
        }
        for (int i = 0; i < all.length; i++) {
            Object[] o = (Object[])all[i];
            if ((o[2] == null || o[2].equals(notification.name())) && (o[3] == null || o[3] == notification.object())) {
                try {
                    ((NSSelector)o[1]).invoke(o[0], new Object[] { notification });
                } catch (Exception e) {
                    System.out.println("NSNotificationCenter: " + notification.name() + ": " + e);
                }
            }
        }
    }
}
