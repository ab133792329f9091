/*
 * Builds each kind of site in-process, calls retrieveHeadlines, and reads back its current
 * headlines as "title -> url" strings. One local server is shared by the whole class. The home
 * folder is redirected to a temporary directory, and the HTTP proxy properties send requests for
 * the sites' fixed hosts to that server. The server sees those requests with absolute URIs and
 * answers them from pages keyed by the full URL. The activity log is tied to the shared controller
 * before any site is built.
 */
package com.evberia.SlashDock;

import static org.junit.Assert.assertEquals;

import com.apple.cocoa.foundation.NSMutableDictionary;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Each kind of site fetching from a local server through AbstractSite.retrieveHeadlines.
public class SiteFetchTest {
    static LocalWeb web;
    static SlashDockController controller;

    @BeforeClass
    public static void start() throws Exception {
        // user.home is switched before the controller is created, so anything it writes lands in
        // the temporary directory.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        web = new LocalWeb();
        // the sites' fixed hosts are asked through the local server as proxy
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + web.port());
        controller = new SlashDockController();
        // Initialised once for the class, before any site fetches and logs.
        SlashDockActivityLog.initWithController(controller);
    }

    @AfterClass
    public static void stop() {
        web.stop();
        // Without http.proxyHost, later connections in this JVM go direct.
        System.clearProperty("http.proxyHost");
    }

    /**
     * Uses the same keys as the saved site plist: a 1800-second interval and "true" as a string
     * for enabled. The regexFilter key is set only when a regex is given.
     */
    static SlashDockSiteConfiguration feed(String url, String regex) {
        NSMutableDictionary dict = new NSMutableDictionary();
        dict.setObjectForKey("Feed", "name");
        dict.setObjectForKey(url, "headlineUrl");
        dict.setObjectForKey("http://news.example/", "headlineSiteUrl");
        dict.setObjectForKey(Long.valueOf(1800), "fetchIntervalInSeconds");
        dict.setObjectForKey("true", "enabled");
        if (regex != null)
            dict.setObjectForKey(regex, "regexFilter");
        return new SlashDockSiteConfiguration(dict);
    }

    /**
     * Reads the headlines as soon as retrieveHeadlines returns; an unsuccessful fetch therefore
     * shows whatever headlines the site already held.
     */
    static List<String> fetch(AbstractSite site) {
        site.retrieveHeadlines();
        List<String> result = new ArrayList<>();
        for (Object h : site.currentHeadlines())
            result.add(((SlashDockHeadline)h).title() + " -> " + ((SlashDockHeadline)h).url());
        return result;
    }

    @Test
    public void rssFeedByFeedUrlKeepsWhatTheRegexFilterMatches() {
        web.pages.put("/rss.xml", LocalWeb.rss("Mac", "Mac news", "http://news.example/1", "Other news", "http://news.example/2"));
        // The feed: scheme is accepted in place of http:. ".*MAC.*" keeps "Mac news" and drops
        // "Other news", so the filter matches without regard to case.
        SlashDockSite site = new SlashDockSite(feed("feed://localhost:" + web.port() + "/rss.xml", ".*MAC.*"), controller, false, true);
        assertEquals(List.of("Mac news -> http://news.example/1"), fetch(site));
    }

    @Test
    public void atomFeedWithUserInfoSendsBasicAuth() {
        web.pages.put("/atom.xml", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title>"
            + "<entry><title>Atom entry</title><link href=\"http://news.example/a\"/><id>1</id><updated>2006-01-01T00:00:00Z</updated></entry></feed>");
        // Puts a user name and password into the URL's user-info part.
        String url = web.url("/atom.xml").replace("http://", "http://user:pass@");
        SlashDockSite site = new SlashDockSite(feed(url, null), controller, false, true);
        assertEquals(List.of("Atom entry -> http://news.example/a"), fetch(site));
        // The request was recorded under its path, as localhost is reached without the proxy; its
        // Authorization header must be the Basic form built from that user info.
        assertEquals("Basic dXNlcjpwYXNz", web.requests.get("/atom.xml").getFirst("Authorization"));
    }

    @Test
    public void googleGroupPage() {
        // The group's fixed page, answered through the proxy; its links are relative.
        web.pages.put("http://groups.google.com/groups?hl=en&lr=&ie=UTF-8&oe=UTF-8&group=comp.sys.mac",
            "<table><tr valign=baseline><th>Topic</th></tr>"
            + "<tr><td><a href=\"/group/comp.sys.mac/msg/1\">First topic</a></td><td>Jane <span>(2)</span></td><td nowrap>Dec 9</td></tr>"
            + "<tr><td><a href=\"/group/comp.sys.mac/msg/2\">Second topic</a></td><td>Joe <span>(1)</span></td><td nowrap>Dec 8</td></tr></table>");
        GoogleNewsGroup site = new GoogleNewsGroup(new GoogleNewsConfiguration("group:comp.sys.mac"), controller, false, true);
        // Each title gets its date and poster in brackets, and the relative links are resolved
        // against the group host.
        assertEquals(List.of("First topic [Dec 9: Jane] -> http://groups.google.com/group/comp.sys.mac/msg/1",
            "Second topic [Dec 8: Joe] -> http://groups.google.com/group/comp.sys.mac/msg/2"), fetch(site));
        // The site name is the group name without the "group:" prefix.
        assertEquals("comp.sys.mac", site.headlineSiteName());
    }

    @Test
    public void ebayBidderList() {
        web.pages.put("http://cgi3.ebay.com/aw-cgi/eBayISAPI.dll?MfcISAPICommand=ViewBidItems&completed=0&sort=3&all=1&rows=200&userid=bidder1",
            "<table><tr><th>Item</th><th>Seller</th></tr>"
            + "<tr><td><a href=\"http://cgi.ebay.com/ws/eBayISAPI.dll?ViewItem&item=1234\">1234</a></td><td align=\"center\">Dec-12</td>"
            + "<td align=\"center\">$10.00</td><td><b>High bidder</b></td><td>Old Mac</td><td><a href=\"http://x.example/\">seller1</a></td></tr></table>");
        SlashDockEbaySite site = new SlashDockEbaySite(new SlashDockEbaySiteConfiguration("bidder1"), controller, false, true);
        // The link keeps "&amp;" as it appears in the page; chooseHeadline decodes it with
        // unescapeHtml before opening it.
        assertEquals(List.of("$10.00 Old Mac [High bidder: seller1] -> http://cgi.ebay.com/aw-cgi/eBayISAPI.dll?ViewItem&amp;item=1234"), fetch(site));
    }

    @Test
    public void versionTrackerPage() {
        web.pages.put("http://www.techtracker.com/mp/fsyndapp.m?USER=SBCN&PLATFORM=macosx&TYPE=new&DAYS=2&FLD=ProgName&FLD=CurrentVers&form=htmlfrag&CNT=5",
            "<table><tr><td class=ttProdName><a href=\"http://www.versiontracker.com/dyn/1\">Tool</a></td>"
            + "<td class=ttVersion>1.2</td><td class=ttDesc>Does things</td></tr></table>");
        VersionTrackerSite site = new VersionTrackerSite(new VersionTrackerSiteConfiguration(5), controller, false, true);
        // The title joins product name, version and description.
        assertEquals(List.of("Tool 1.2, Does things -> http://www.versiontracker.com/dyn/1"), fetch(site));
    }

    @Test
    public void siteWhoseServerAnswersNothingOrFailsKeepsItsHeadlines() {
        web.pages.put("/once.xml", LocalWeb.rss("Once", "Kept news", "http://news.example/k"));
        SlashDockSite site = new SlashDockSite(feed(web.url("/once.xml"), null), controller, false, true);
        fetch(site);
        // An empty page is answered 200 with no body; the site keeps its earlier headline.
        web.pages.put("/once.xml", "");
        assertEquals(List.of("Kept news -> http://news.example/k"), fetch(site));
        web.pages.remove("/once.xml");
        // After removal the server answers 404, and the headline is still kept.
        assertEquals(List.of("Kept news -> http://news.example/k"), fetch(site));
    }
}
