// Stand-in for Cocoa-Java's NSFormatter: turns objects into strings.
package com.apple.cocoa.foundation;

public abstract class NSFormatter extends NSObject {

    public static class FormattingException extends Exception {
        public FormattingException(String message) {
            super(message);
        }
    }

    public abstract String stringForObjectValue(Object object) throws FormattingException;
}
