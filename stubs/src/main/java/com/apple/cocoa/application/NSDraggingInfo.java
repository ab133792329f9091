// Stand-in for Cocoa-Java's NSDraggingInfo: what is being dragged; the host's "drag" and "drop"
// commands hand one to a table's data source.
package com.apple.cocoa.application;

public interface NSDraggingInfo {
    int DragOperationMove = 16;

    NSPasteboard draggingPasteboard();
}
