// Stand-in for Cocoa-Java's NSTextField: a text to type in or a label.
package com.apple.cocoa.application;

public class NSTextField extends NSControl {
}
