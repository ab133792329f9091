/*
 * Builds site configurations for a user's bidder list as dictionaries. The username constructor
 * fills in the name, a localized descriptor, the login page, the list URL with the username
 * appended, the default fetch interval and an enabled flag. duplicate copies by round-tripping
 * through the dictionary form. enabled() reports true whatever the dictionary holds.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;

public class SlashDockEbaySiteConfiguration extends AbstractSiteConfiguration {

    private static final String EBAY_SEARCH_URL =
            "http://cgi3.ebay.com/aw-cgi/eBayISAPI.dll?MfcISAPICommand=ViewBidItems&completed=0&sort=3&all=1&rows=200&userid=";
    
    public SlashDockEbaySiteConfiguration() { 
    }
    
    public SlashDockEbaySiteConfiguration(NSDictionary _dict) {
        super(_dict);
    }
    public AbstractSiteConfiguration duplicate() {
        return new SlashDockEbaySiteConfiguration(dictionaryRepresentation());
    }
    
    /**
     * For username "abc" the name becomes the prefix plus "abc", and the list URL ends in
     * "userid=abc".
     */
    public SlashDockEbaySiteConfiguration(String username) {
        super();
        NSMutableDictionary nsmd = new NSMutableDictionary();
        nsmd.setObjectForKey("eBay: "+username,"name");
        nsmd.setObjectForKey(NSBundle.mainBundle().localizedStringForKey("eBay Bidder List","","")+" ("+username+")","headlineDescriptor");
        nsmd.setObjectForKey("http://cgi1.ebay.com/aw-cgi/eBayISAPI.dll?MyEbayLogin","headlineSiteUrl");
        nsmd.setObjectForKey(EBAY_SEARCH_URL+username,"headlineUrl");
        nsmd.setObjectForKey(new Integer(DEFAULT_INTERVAL),"fetchIntervalInSeconds");
        nsmd.setObjectForKey("true","enabled");
        initWithDictionary(nsmd);
    }
    
    public boolean enabled() {
        return true;
    }
}
