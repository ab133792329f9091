/*
 * Site configuration that adds nothing to its parent except a copy method that keeps this subclass
 * type.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.foundation.NSDictionary;

public class SlashDockSiteConfiguration extends AbstractSiteConfiguration {
    public SlashDockSiteConfiguration() {
        super();
    }
    
    public SlashDockSiteConfiguration(NSDictionary dictionary) {
        super(dictionary);
    }
    /**
     * Builds the copy by passing dictionaryRepresentation to the dictionary constructor.
     */
    public AbstractSiteConfiguration duplicate() {
        return new SlashDockSiteConfiguration(dictionaryRepresentation());
    }
}
