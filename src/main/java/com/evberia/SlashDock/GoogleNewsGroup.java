/*
 * Turns a fetched Google Groups listing page into headlines. HTMLSite.getHeadlineObjects downloads
 * and decodes the page, then calls parseHeadlinesFromDocument, which walks the HTML forward with
 * one SPScanner. Each row's link, subject, author and day become one SlashDockHeadline.
 */
package com.evberia.SlashDock;

public class GoogleNewsGroup extends HTMLSite {

	private static final String GOOGLE_GROUP_ARTICLE_URL = "http://groups.google.com/";
	
	public GoogleNewsGroup(AbstractSiteConfiguration config, SlashDockController vc, boolean debug, boolean paused) {
		super(config, vc, debug, paused);
	}
	
	protected void parseHeadlinesFromDocument(String headlineInfo) {
		if (debug)  System.out.println("com.evberia.SlashDock: googlenewsgroup parseHeadlinesFromDocument()" + headlineInfo );
		
		String url = null;
		String title = null;
		String day = null;
		String author = null;
		
		try {
			SPScanner sc = new SPScanner(headlineInfo);
			
			// Skips everything before the first listing row, so links earlier in the page are
			// ignored.
			sc.scanString("<tr valign=baseline");
			// The loop ends because a failed search moves the scanner to the end of the text, so
			// missing fields stop the walk instead of looping forever.
			while (! sc.isAtEnd()) {
				sc.scanString("<td><a href"); // generic link
	
				//  /group/whatever          googlenews.announce    ">
				
				url = sc.scanContentsOfTagIntoString("/", "\">");
				if (url != null) {
					title = sc.scanContentsOfTagIntoString(">", "</a>");
					if (title != null) {
		
						sc.scanString("<td>");
						// An empty open tag makes the author start at the current position and run
						// up to " <span".
						author = sc.scanContentsOfTagIntoString("", " <span");   
						if (author != null) {
							day = sc.scanContentsOfTagIntoString("<td nowrap>", "</td>");
							if (day != null) {
								SlashDockHeadline headline = new SlashDockHeadline();    
								headline.setSite(this);							
								headline.setUrl(GOOGLE_GROUP_ARTICLE_URL + url);
								// For example, subject "Re: build", day "Tuesday" and author
								// "poster" give the title "Re: build [Tuesday: poster]".
								headline.setTitle(title.trim() + " [" + day.trim() + ": " + author.trim()  + "]");																	
								addHeadlineToHeadlines(headline);
							}							
						}						
					}
				}				
			}
			
		} catch (Exception e) {
			// Headlines already added before the exception stay in place.
			if (debug)  {
				System.out.println("com.evberia.SlashDock: exception caught parsing google groups headlines: " + e.getMessage());
				e.printStackTrace();
			}
		}		
	}

	//  returns the configured name without its "group:" prefix
	public String headlineSiteName() {
		return configuration.name().substring(6);
	}
	
}
