// Stand-in for Cocoa-Java's NSScriptCommandDescription: what a script suite says of a command;
// the stand-in's commands need nothing from it.
package com.apple.cocoa.foundation;

public class NSScriptCommandDescription extends NSObject {
}
