/*
 * Base for sites whose headlines come from a fetched document. getHeadlineObjects downloads the
 * headline URL through HTTPAvatar, finds a text encoding in the body, decodes the bytes again with
 * it, and hands the text to the subclass's parseHeadlinesFromDocument. The static helper
 * encodingForResponse drives that decoding step, and siteFormatForDocument maps marker strings in
 * a document to the format constants.
 */
package com.evberia.SlashDock;

import java.util.Hashtable;

public abstract class HTMLSite extends AbstractSite {

	/**
	 * Subclasses extract headlines from the decoded page text and add them to the site.
	 */
	abstract protected void parseHeadlinesFromDocument(String headlineInfo);
	

	/**
	 * siteFormatForDocument never returns UNKNOWN; unrecognised documents fall back to
	 * SLASH_FORMAT.
	 */
	public static final int UNKNOWN     = -1;
	public static final int SLASH_FORMAT           = 0;
	public static final int RSS_09_FORMAT          = 1;
	public static final int RSS_10_FORMAT          = 2;
	public static final int RSS_20_FORMAT          = 3;		
	public static final int ATOM_FORMAT            = 4;
	
	public HTMLSite (AbstractSiteConfiguration config, SlashDockController vc, boolean debug, boolean paused) {
		super(config, vc, debug, paused);
	}
	
	
	public void getHeadlineObjects() throws Exception {
		HTTPAvatar avatar = null;                       // we use this to get XML
		Hashtable h = null;                   // used to hold HTTP request properties
		
		try {
			// Errors while creating the connection or reading it propagate to the caller; only the
			// timeout is caught below.
			avatar = HTTPAvatar.createWithURL(currentConfiguration().headlineURL());		
			h = new Hashtable();
			h.put("user-agent","Mozilla");

			if (headlineSiteUrl() != null) {
				h.put("referer", headlineSiteUrl());
			}
			avatar.setRequestPropertiesWithDictionary(h);
			// HTTPAvatar turns caching off when it opens the connection, so this call must come
			// after creation to re-enable it.
			avatar.connection().setUseCaches(true);
	
			avatar.get();
			// The first decode uses UTF-8 only to find the declared encoding; the raw bytes are
			// then decoded again with that encoding.
			String headlines = avatar.response();
			if (headlines != null) {
				String encoding = encodingForResponse(headlines);
				headlines = avatar.responseWithEncoding(encoding);
				if (headlines != null) {
					parseHeadlinesFromDocument(headlines);					
				} else {
					SlashDockActivityLog.getInstance().addActionToLog("ERROR: could not fetch headlines from " + currentConfiguration().name());	
				}
			} else {
				SlashDockActivityLog.getInstance().addActionToLog("ERROR: could not fetch headlines from " + currentConfiguration().name());				
			}				
		} catch (HTTPAvatar.TimeoutException e) {
			if (debug) {
				System.out.println("com.evberia.SlashDock: timeout getting xml for " + headlineSiteName());
				e.printStackTrace();
			}
			SlashDockActivityLog.getInstance().addActionToLog(currentConfiguration().name() + " timeout fetching headlines" );				
		}		
	}
	
	
	// try to determine the encoding by looking for an encoding or charset declaration in the data we fetched
	public static String encodingForResponse(String data) {
		// A fresh scanner is used for each attempt because a failed search leaves the index at the
		// end. Searches ignore case, so '<?xml version="1.0" encoding="ISO-8859-1"?>' yields
		// ISO-8859-1.
		SPScanner sc = new SPScanner(data);
	
		String xmlEncoding = sc.scanUpToString("encoding=\"");				
		if (xmlEncoding != null) {
			sc.scanString("encoding=\"");
			xmlEncoding = sc.scanUpToString("\"");
			return xmlEncoding;
		}
		
		// try again, looking for encoding='
		SPScanner sc2 = new SPScanner(data);
		xmlEncoding = sc2.scanUpToString("encoding='");
		if (xmlEncoding != null) {
			sc2.scanString("encoding='");
			xmlEncoding = sc2.scanUpToString("'");
			return xmlEncoding;
		}

		// try one last time, looking for charset=	
		SPScanner sc3 = new SPScanner(data);
		xmlEncoding = sc3.scanUpToString("charset=");
		if (xmlEncoding != null) {
			sc3.scanString("charset=");
			// The charset value runs up to the next double quote, so content="text/html;
			// charset=utf-8" yields utf-8.
			xmlEncoding = sc3.scanUpToString("\"");
			return xmlEncoding;
		}
						
		// could not find an encoding
		return "UTF-8";
	}
	
	
	// try to deduce the site's format based on the headline document
	public static int siteFormatForDocument(String headlineInfo) {
		
		// The first match wins, so a document that declares rss version="2.0" but also cites the
		// RSS 1.0 namespace returns RSS_20_FORMAT.
		if (headlineInfo.toLowerCase().indexOf("rss-0.91.dtd") >= 0) return RSS_09_FORMAT;
		if (headlineInfo.toLowerCase().indexOf("rss-0_91.dtd") >= 0) return RSS_09_FORMAT;
		if (headlineInfo.toLowerCase().indexOf("rss version=\"0.91\"") >= 0) return RSS_09_FORMAT;		
		if (headlineInfo.toLowerCase().indexOf("rss version=\"0.92\"") >= 0) return RSS_09_FORMAT;				
		if (headlineInfo.toLowerCase().indexOf("rss version=\"0.94\"") >= 0) return RSS_09_FORMAT;						
		if (headlineInfo.toLowerCase().indexOf("rss version=\"2.0\"") >= 0)  return RSS_20_FORMAT;	
		if (headlineInfo.toLowerCase().indexOf("rss version='2.0'") >= 0)    return RSS_20_FORMAT;	
			
		if (headlineInfo.toLowerCase().indexOf("http://my.netscape.com/rdf/simple/0.9/") >= 0)  return RSS_09_FORMAT;
		if (headlineInfo.toLowerCase().indexOf("http://www.w3.org/2000/xmlns") >= 0)            return RSS_09_FORMAT;
		
		if (headlineInfo.toLowerCase().indexOf("http://purl.org/rss/1.0/") >= 0)            return RSS_10_FORMAT;		
		
		return SLASH_FORMAT;
	}	
}
