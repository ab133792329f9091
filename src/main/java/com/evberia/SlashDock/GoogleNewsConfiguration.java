/*
 * Builds site configurations for Google Groups entries, whose names carry a "group:" prefix. The
 * string constructor strips that prefix, fills a dictionary with the name, descriptor, URLs, fetch
 * interval and enabled flag, and passes it to initWithDictionary; duplicate rebuilds a copy from
 * the dictionary representation.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;

public class GoogleNewsConfiguration extends AbstractSiteConfiguration {

	private static final String GOOGLE_GROUPS_URL  = "http://groups.google.com/groups?hl=en&lr=&ie=UTF-8&oe=UTF-8&group=";
	
	public GoogleNewsConfiguration(NSDictionary d) {
		super(d);
	}
	
	public AbstractSiteConfiguration duplicate() {
		return new GoogleNewsConfiguration(dictionaryRepresentation());
	}
	
	public GoogleNewsConfiguration(String siteName) {
		// strip the "group:" prefix
		String realName = siteName.substring(6);
		NSMutableDictionary mdict = new NSMutableDictionary();		
		mdict.setObjectForKey(siteName, "name");
		mdict.setObjectForKey(realName, "headlineDescriptor");		
		// The site URL and headline URL are the same listing page.
		mdict.setObjectForKey(GOOGLE_GROUPS_URL + realName, "headlineSiteUrl");
		mdict.setObjectForKey(GOOGLE_GROUPS_URL + realName, "headlineUrl");
		mdict.setObjectForKey(new Integer(DEFAULT_INTERVAL), "fetchIntervalInSeconds");
		mdict.setObjectForKey("true", "enabled");
		
		initWithDictionary(mdict);
	}

	
	public static boolean isGoogleGroup(String siteName) {
		if (siteName.startsWith("group:")) {
			return true;
		}
		
		return false;
	}

}
