/*
 * Scans a software-listing HTML page for product rows. Each row gives a link, a title, a version
 * and a description, and becomes one headline. The number of headlines added is counted. If none
 * were parsed, the configuration's URL is switched to the alternate feed and a new fetch is
 * started, at most once per process.
 */
package com.evberia.SlashDock;

public class VersionTrackerSite extends HTMLSite {
    
    /**
     * Static, so it is shared by every instance and never reset: after one instance switches to
     * the alternate feed, no instance falls back again.
     */
    private static boolean _usingAlternate = false; 
    
    public VersionTrackerSite(AbstractSiteConfiguration _siteConfiguration, SlashDockController _controller,boolean debug,boolean paused) {
        super(_siteConfiguration,_controller,debug,paused);
    }
    
    protected void parseHeadlinesFromDocument(String theDocument) {
        if (debug) System.out.println("com.evberia.SlashDock: versiontrackersite parseHeadlinesFromDocument()");
        // Declared outside the try, so a parse exception still reaches the fallback check with the
        // count reached so far.
        int i = 0;
        try {

            SPScanner scanner = null;
            String openTag = "class=ttProdName>";
            String url = null;
            String appTitle = null;
            String appVersion = null;
            String appDescription = null;

            scanner = new SPScanner(theDocument);
            
            while (! scanner.isAtEnd()) {
                scanner.scanString(openTag);
                url = scanner.scanContentsOfTagIntoString("<a href=\"","\">");
                if (url != null) {
                    appTitle = scanner.scanContentsOfTagIntoString("\">","</a>");
                    if (appTitle != null) {    
                        appVersion = scanner.scanContentsOfTagIntoString("<td class=ttVersion>","</td>");
                        if (appVersion != null) {
                            appDescription = scanner.scanContentsOfTagIntoString("<td class=ttDesc>","</td>");
                            if (appDescription != null) {
                                SlashDockHeadline newHeadline = new SlashDockHeadline();
                                // For title "App", version "1.2" and description "Does X", the
                                // headline reads "App 1.2, Does X".
                                newHeadline.setTitle(appTitle+" "+appVersion+", "+appDescription);
                                newHeadline.setSite(this);
                                newHeadline.setUrl(url);
                                newHeadline.setImageUrl("http://www.versiontracker.com/images/logo_tagline.gif");
                                addHeadlineToHeadlines(newHeadline);
                                i++;
                            }
                        }
                    }
                }
            }  
        } catch (Exception e2) {
            if (debug) {
                System.out.println("com.evberia.SlashDock: exception caught parsing version tracker headlines: "+e2.getMessage());
                e2.printStackTrace();
            }
        }
        // Nothing parsed: switch once to the alternate feed and fetch again
        if (i==0 && (!_usingAlternate)) {
            // The flag is set before fetching again, so if the alternate feed also yields nothing,
            // this branch does not run a second time.
            _usingAlternate = true;
            currentConfiguration().setHeadlineUrl(VersionTrackerSiteConfiguration.ALT_OSX_RSS_URL);
            retrieveHeadlines();
        }
        
    }
			
}
