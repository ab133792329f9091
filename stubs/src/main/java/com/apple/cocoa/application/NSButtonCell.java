// Stand-in for Cocoa-Java's NSButtonCell: a button's look; a table column whose cell is a switch
// takes 0 or 1.
package com.apple.cocoa.application;

public class NSButtonCell extends NSCell {
    public static final int SwitchButton = 3;

    int buttonType;
    private String title;
    private String alternateTitle;
    private boolean bordered = true;
    private int imagePosition;

    public void setButtonType(int type) {
        buttonType = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlternateTitle(String title) {
        alternateTitle = title;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setImagePosition(int position) {
        imagePosition = position;
    }
}
