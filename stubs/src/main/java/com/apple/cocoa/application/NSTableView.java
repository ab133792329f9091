// Stand-in for Cocoa-Java's NSTableView: columns, a data source that gives and takes the cells'
// values, a delegate told of column clicks, and selected rows; a change of selection posts
// NSTableViewSelectionDidChangeNotification. It draws nothing, so reloading does nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSEnumerator;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSObject;

import java.util.TreeSet;

public class NSTableView extends NSObject {
    public static final int DropAbove = 1;

    final NSMutableArray columns = new NSMutableArray();
    Object dataSource;
    Object delegate;
    private final TreeSet selectedRows = new TreeSet();
    private NSArray draggedTypes = new NSArray();

    public void addTableColumn(NSTableColumn column) {
        columns.addObject(column);
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public void registerForDraggedTypes(NSArray types) {
        draggedTypes = types;
    }

    public void reloadData() {
    }

    public void noteNumberOfRowsChanged() {
    }

    public int numberOfSelectedRows() {
        return selectedRows.size();
    }

    public NSEnumerator selectedRowEnumerator() {
        return new NSEnumerator(new TreeSet(selectedRows).iterator());
    }

    public boolean isRowSelected(int row) {
        return selectedRows.contains(Integer.valueOf(row));
    }

    public void selectRow(int row, boolean extend) {
        if (!extend)
            selectedRows.clear();
        selectedRows.add(Integer.valueOf(row));
        selectionDidChange();
    }

    public void deselectAll(Object sender) {
        selectedRows.clear();
        selectionDidChange();
    }

    /**
     * Both selection methods call this every time, so the notification goes out even when the
     * selection stays the same; Cocoa's NSTableView posts it only when the selection changes.
     */
    private void selectionDidChange() {
        NSNotificationCenter.defaultCenter().postNotification(new NSNotification("NSTableViewSelectionDidChangeNotification", this));
    }
}
