/*
 * Turns a user's bidder-list HTML page into headlines by scanning forward through the page with
 * SPScanner. Scanning starts after the first "Seller". Each loop pass then reads an item number, a
 * centered cell, bold status text, a plain cell and a link's text, and adds one headline only when
 * all five are found. Any exception ends parsing quietly, and headlines added before it are kept.
 */
package com.evberia.SlashDock;

public class SlashDockEbaySite extends HTMLSite {

    /**
     * The item number read from the page is appended to this to form each headline's link.
     */
    private static final String EBAY_ITEM_URL =
                    "http://cgi.ebay.com/aw-cgi/eBayISAPI.dll?ViewItem&amp;item=";

    public SlashDockEbaySite(AbstractSiteConfiguration _siteConfiguration, SlashDockController _controller,boolean debug,boolean paused) {
        super(_siteConfiguration,_controller,debug,paused);
    }
    
    protected void parseHeadlinesFromDocument(String theDocument) {
        if (debug) System.out.println("com.evberia.SlashDock: ebay parseHeadlinesFromDocument()");
        try {
            SPScanner scanner = null;
            String fullItemURL = null;
            String itemNumber = null;
            String productDescription = null;
            String status = null;
            String entryTitle = null;

            scanner = new SPScanner(theDocument);

            scanner.scanString("Seller");

            // Each pass resumes where the previous one stopped; a missing field skips that item
            // and the pass searches for the next "item=".
            while (! scanner.isAtEnd()) {
                scanner.scanString("item=");
                itemNumber = scanner.scanContentsOfTagIntoString("\">","</a>");
                if (itemNumber != null) {
                    scanner.scanString("align=\"center\">");
                    fullItemURL = scanner.scanContentsOfTagIntoString("align=\"center\">", "</td>");
                    if (fullItemURL != null) {
                        status = scanner.scanContentsOfTagIntoString("<b>","</b>");
                        if (status != null) {
                            productDescription = scanner.scanContentsOfTagIntoString("<td>","</td>");
                            if (productDescription != null) {
                                entryTitle = scanner.scanContentsOfTagIntoString("\">","</a>");
                                if (entryTitle != null) {
                                    SlashDockHeadline newHeadline = new SlashDockHeadline();
                                    // With a centered cell "A", a cell "B", status "Bid" and link
                                    // text "C", the title is "A B [Bid: C]".
                                    newHeadline.setTitle(fullItemURL + " " + productDescription + " ["+ status+": "+entryTitle+"]");
                                    newHeadline.setSite(this);
                                    newHeadline.setUrl(EBAY_ITEM_URL+itemNumber);
                                    newHeadline.setImageUrl("http://pics.ebay.com/aw/pics/navbar/redesign_p1/ebayLogo.gif");
                                    addHeadlineToHeadlines(newHeadline);
                                }
                            }
                        }
                    }                   
                }
            }
        } catch (Exception e2) {
            if (debug) {
                System.out.println("com.evberia.SlashDock: exception caught parsing ebay headlines: "+e2.getMessage());
                e2.printStackTrace();
            }
        }
    }

}
