// Stand-in for Cocoa-Java's NSApplication: the application object of the stand-in host, with its
// delegate, its icon and its main menu. loadNibNamed reads a nib (see NibLoader); run() tells the
// delegate that launching finished and runs the run loop; terminate() tells it that the
// application ends, and ends it.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;

public class NSApplication extends NSObject {
    private static final NSApplication sharedApplication = new NSApplication();

    private Object delegate;
    private NSImage applicationIconImage;
    private NSMenu mainMenu;

    public static NSApplication sharedApplication() {
        return sharedApplication;
    }

    public static boolean loadNibNamed(String name, Object owner) {
        return NibLoader.load(name, owner);
    }

    public Object delegate() {
        return delegate;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public NSImage applicationIconImage() {
        return applicationIconImage;
    }

    public void setApplicationIconImage(NSImage image) {
        applicationIconImage = image;
    }

    public NSMenu mainMenu() {
        return mainMenu;
    }

    public void run() {
        sendIfImplemented(delegate, new NSSelector("applicationDidFinishLaunching", new Class[] { NSNotification.class }),
            new Object[] { new NSNotification("NSApplicationDidFinishLaunchingNotification", this) });
        NSRunLoop.currentRunLoop().run();
    }

    public void terminate(Object sender) {
        sendIfImplemented(delegate, new NSSelector("applicationWillTerminate", new Class[] { NSNotification.class }),
            new Object[] { new NSNotification("NSApplicationWillTerminateNotification", this) });
        System.out.flush();
        System.exit(0);
    }

    // sends a delegate message when the delegate implements it; what it answers, else null
    static Object sendIfImplemented(Object target, NSSelector selector, Object[] args) {
        if (target == null || !selector.implementedByObject(target))
            return null;
        try {
            return selector.invoke(target, args);
        } catch (Exception e) {
            System.out.println("NSApplication: " + selector.name() + " failed: " + e);
            e.printStackTrace();
            return null;
        }
    }
}
