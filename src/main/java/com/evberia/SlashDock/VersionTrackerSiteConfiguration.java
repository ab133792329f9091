/*
 * Builds and edits a site configuration held as a dictionary of string keys. The count constructor
 * fills in the name, headline descriptor, site address, feed address, fetch interval and enabled
 * flag, then passes the dictionary to initWithDictionary. setHeadlineCount later rewrites only the
 * two count-dependent entries, and duplicate copies the whole configuration through its dictionary
 * form.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;

public class VersionTrackerSiteConfiguration extends AbstractSiteConfiguration
{
    /**
     * The headline count is appended straight onto this string, so it has to end with the open
     * query parameter that takes the count.
     */
    private final static String OSX_SEARCH_URL = "http://www.techtracker.com/mp/fsyndapp.m?USER=SBCN&PLATFORM=macosx&TYPE=new&DAYS=2&FLD=ProgName&FLD=CurrentVers&form=htmlfrag&CNT=";

    public final static String ALT_OSX_RSS_URL = "http://myrss.com/f/v/e/versiontrackerMacosx4d7ffu3.rss91";

    public VersionTrackerSiteConfiguration()
    {
        super();
    }

    public VersionTrackerSiteConfiguration(NSDictionary dict)
    {
        super(dict);
    }

    public AbstractSiteConfiguration duplicate()
    {
        // The copy is rebuilt from the dictionary, so it carries the same keys and values as this
        // configuration.
        return new VersionTrackerSiteConfiguration(dictionaryRepresentation());
    }

    // Builds a default configuration that fetches the given number of headlines.
    public VersionTrackerSiteConfiguration(int count)
    {
        NSMutableDictionary mdict = new NSMutableDictionary();
        mdict.setObjectForKey("VersionTracker OS X", "name");
        // For a count of 10, the descriptor is the localized updates label followed by " (10)".
        mdict.setObjectForKey(NSBundle.mainBundle().localizedStringForKey("Mac OS X Updates", "", "") + " (" + count + ")", "headlineDescriptor");
        mdict.setObjectForKey("http://www.versiontracker.com/macosx", "headlineSiteUrl");
        mdict.setObjectForKey(OSX_SEARCH_URL + count ,"headlineUrl");
        mdict.setObjectForKey(new Integer(DEFAULT_INTERVAL), "fetchIntervalInSeconds");
        mdict.setObjectForKey("true", "enabled");
        initWithDictionary(mdict);
    }

    public void setHeadlineCount(int count)
    {
        // Uses the same descriptor and URL format as the count constructor, so both entries stay
        // consistent after the count changes.
        updateValueForKey(NSBundle.mainBundle().localizedStringForKey("Mac OS X Updates", "", "") + " (" + count + ")", "headlineDescriptor");
        updateValueForKey(OSX_SEARCH_URL + count, "headlineUrl");
    }
}
