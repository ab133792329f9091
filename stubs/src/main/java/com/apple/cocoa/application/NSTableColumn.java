// Stand-in for Cocoa-Java's NSTableColumn: a column known by its identifier, with the cell that
// edits it; a numeric column's cells are numbers.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSTableColumn extends NSObject {
    private Object identifier;
    private boolean editable = true;
    private NSCell dataCell = new NSCell();
    boolean numeric;

    public Object identifier() {
        return identifier;
    }

    public void setIdentifier(Object identifier) {
        this.identifier = identifier;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public NSCell dataCell() {
        return dataCell;
    }

    public void setDataCell(NSCell cell) {
        dataCell = cell;
    }
}
