/*
 * Script command that, when performed, drives the shared DockMenuManager through an update pass
 * and then a digest build.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.foundation.NSScriptCommand;
import com.apple.cocoa.foundation.NSScriptCommandDescription;

public class SlashDockScriptCommand extends NSScriptCommand { 

    public SlashDockScriptCommand() {
        super();
    }
    
    public SlashDockScriptCommand(NSScriptCommandDescription _desc) {
        super(_desc);
    }
    
    /**
     * Calls updateAll with this command before buildDigestFile, and gives the script null as its
     * result.
     */
    public Object performDefaultImplementation() {
        DockMenuManager.getInstance().updateAll(this);
        DockMenuManager.getInstance().buildDigestFile();
        return null;
    }
}
