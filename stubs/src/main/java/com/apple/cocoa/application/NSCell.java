// Stand-in for Cocoa-Java's NSCell: the states and sizes of cells, and whether one can be edited.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSCell extends NSObject {
    public static final int OffState = 0;
    public static final int OnState = 1;
    public static final int SmallControlSize = 1;

    private boolean editable;
    private int controlSize;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setControlSize(int size) {
        controlSize = size;
    }
}
