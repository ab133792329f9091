// Stand-in for Cocoa-Java's NSButton: a push button or a checkbox (a switch), with a state.
package com.apple.cocoa.application;

public class NSButton extends NSControl {
    private String title = "";
    private int buttonType;
    private int state = NSCell.OffState;

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButtonType(int type) {
        buttonType = type;
    }

    public int state() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    // a press: a checkbox toggles its state, then the action is sent
    void click() throws Exception {
        if (!isEnabled())
            return;
        if (buttonType == NSButtonCell.SwitchButton)
            state = state == NSCell.OnState ? NSCell.OffState : NSCell.OnState;
        sendAction();
    }
}
