// Stand-in for Cocoa-Java's NSScriptCommand: an AppleScript command of a script suite; the host's
// "script" command creates the suite's CommandClass and asks it to perform itself.
package com.apple.cocoa.foundation;

public class NSScriptCommand extends NSObject {
    public NSScriptCommand() {
    }

    public NSScriptCommand(NSScriptCommandDescription description) {
    }

    public Object performDefaultImplementation() {
        return null;
    }
}
