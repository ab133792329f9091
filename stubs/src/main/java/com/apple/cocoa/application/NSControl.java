// Stand-in for Cocoa-Java's NSControl: a value, and an action sent to a target when used; a
// disabled control does nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

public class NSControl extends NSObject {
    private Object target;
    private NSSelector action;
    private boolean enabled = true;
    private Object objectValue = "";

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setAction(NSSelector action) {
        this.action = action;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setObjectValue(Object value) {
        objectValue = value;
    }

    public String stringValue() {
        return objectValue == null ? "" : objectValue.toString();
    }

    public void setStringValue(String value) {
        objectValue = value;
    }

    // the number that the value starts with, 0 when there is none
    public int intValue() {
        if (objectValue instanceof Number)
            return ((Number)objectValue).intValue();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([-+]?\\d+)").matcher(stringValue());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    void sendAction() throws Exception {
        if (enabled && action != null && target != null)
            action.invoke(target, new Object[] { this });
    }
}
