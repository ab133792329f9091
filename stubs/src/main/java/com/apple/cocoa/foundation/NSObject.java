// Stand-in for Cocoa-Java's NSObject (com.apple.cocoa.foundation): the root class of the
// Cocoa objects that SlashDock extends; nothing more is asked of it.
package com.apple.cocoa.foundation;

public class NSObject {
    public NSObject() {
    }
}
