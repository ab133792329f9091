// Stand-in for Cocoa-Java's NSImage: holds the path or URL of its picture, no pixels.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

import java.io.File;
import java.net.URL;

public class NSImage extends NSObject implements Cloneable {
    private final String path;
    private final URL url;

    public NSImage(String path, boolean byReference) {
        this.path = path;
        this.url = null;
    }

    public NSImage(URL url) {
        this.path = null;
        this.url = url;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // the picture's file name, or its URL
    public String toString() {
        return url != null ? url.toString() : path == null ? "(none)" : new File(path).getName();
    }
}
