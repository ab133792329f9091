/*
 * Starts the application as its own process through SlashDockProcess, works the Preferences
 * controls with typed commands, and checks the menu dumps, control states, site-table rows and the
 * saved site plist. Tests that check what is kept use two runs on the same home folder: the first
 * run changes the settings, and the second run starts fresh and must still show them. Each test
 * gets a new process helper with its own temporary home and its own local server, which already
 * serves /news.xml. setup adds an old-style feed, and teardown stops the server.
 */
package com.evberia.SlashDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The Preferences panel: the General tab's settings, kept for the next start, and the Sites tab.
public class PreferencesTest {
    /**
     * An RSS 0.91 feed whose item has no description; the Sites tab reads its title, description
     * and link when the feed is added by URL or dropped in.
     */
    static final String OLD_NEWS = "<?xml version=\"1.0\"?><rss version=\"0.91\"><channel><title>Old News</title>"
        + "<link>http://old.example/</link><description>Old style news</description>"
        + "<item><title>Old story</title><link>http://old.example/1</link></item></channel></rss>";
    LocalWeb web;
    SlashDockProcess app;

    @Before
    public void start() throws Exception {
        // The process uses this same server as its HTTP proxy, so pages put here are what it
        // fetches.
        app = new SlashDockProcess();
        web = app.web;
        web.pages.put("/old.xml", OLD_NEWS);
    }

    @After
    public void stop() {
        web.stop();
    }

    @Test
    public void menuSettingsChangeTheMenuAndAreKeptForTheNextStart() throws Exception {
        app.sites("News", web.url("/news.xml"));
        // Waits for the first fetch, turns on the update time and the author, cuts titles to 5
        // characters, waits for the menu to be rebuilt and dumps it, then turns off the unread
        // marker and dumps it again.
        String first = app.run("sleep 2.5", "click displayUpdateTimeCheckbox", "click displayAuthorCheckbox",
            "type maxTitleTextField 5", "sleep 1.5", "menu", "click headlineStatusIndicatorCheckbox", "sleep 1.5", "menu");
        // Expects the new count of 2, a disabled update-time line, then Update, then the disabled
        // new-items line, then both titles cut to 5 with "..." and the author. No "* " marker
        // appears, so only the dump taken after the marker was turned off can match.
        String menu = "(?s).*\n3 News \\(2\\)\n  3.1 News headlines\n  3.2 \\w{3} \\w{3} .* \\d{4} \\(disabled\\)\n  3.3 Update\n"
            + "  3.4 \\[2 new items\\] \\(disabled\\)\n  3.5 First\\.\\.\\. \\(ann@news.example\\)\n  3.6 Secon\\.\\.\\. \\(ann@news.example\\)\n.*";
        assertTrue(first, first.matches(menu));
        // The second run reads the saved defaults, so its menu must match the same pattern and the
        // controls must show the kept values.
        String next = app.run("sleep 2.5", "menu", "show displayUpdateTimeCheckbox", "show displayAuthorCheckbox",
            "show headlineStatusIndicatorCheckbox", "show maxTitleTextField");
        assertTrue(next, next.matches(menu));
        assertTrue(next, next.contains("Show the last update time: on\nShow the author: on\nMark unread headlines: off\n5\n"));
    }

    @Test
    public void autoUpdateOffPausesTheSitesAndFlashingOffKeepsTheStandardIcon() throws Exception {
        app.sites("News", web.url("/news.xml"));
        // Turning off auto update is logged in the activity table; flashing is turned off in the
        // same run.
        String first = app.run("click autoUpdateCheckbox", "click flashingIconCheckbox", "sleep 2.5", "show activityTable");
        assertTrue(first, first.contains("Disabling Auto Update"));
        // In the second run, item 3.2 is the Update item because the site has no update-time line
        // yet. The icon is then sampled 14 times over 7 seconds before the last menu dump.
        List<String> commands = new ArrayList<>(List.of("sleep 2.5", "menu", "show autoUpdateCheckbox", "show flashingIconCheckbox", "choose 3.2"));
        commands.addAll(SlashDockProcess.iconSamples(14));
        commands.add("menu");
        String next = app.run(commands.toArray(new String[0]));
        // Auto update stays off at start, so the site shows only its descriptor and Update items
        // and no headlines before the separator.
        assertTrue(next, next.contains("\n3 News\n  3.1 News headlines\n  3.2 Update\n4 -----\n"));
        assertTrue(next, next.contains("Update headlines automatically: off\nFlash the Dock icon on news: off\n"));
        // Choosing Update by hand still fetches, and the count of 2 shows in the later dump.
        assertTrue(next, next.contains("\n3 News (2)\n"));
        // With flashing off, the favicon never replaces the Dock icon during the samples.
        assertFalse(next, next.contains("favicon"));
    }

    @Test
    public void timeoutIsKeptAndEndsASlowFetch() throws Exception {
        // The same feed is served under a /slow path, which the local server answers only after 3
        // seconds.
        web.pages.put("/slow.xml", web.pages.get("/news.xml"));
        app.sites("Slow", web.url("/slow.xml"));
        // This run only sets a 1-second timeout, so the slow fetch is judged in the next run with
        // the kept value.
        app.run("type timeoutTextField 1");
        // Waiting 4 seconds lets the 1-second timeout end the fetch before the server's 3-second
        // answer arrives.
        String next = app.run("show timeoutTextField", "sleep 4", "show activityTable");
        // A shown value is printed on a line of its own, either first in the output or after an
        // earlier line.
        assertTrue(next, next.startsWith("1\n") || next.contains("\n1\n"));
        assertTrue(next, next.contains("Slow timeout fetching headlines"));
    }

    @Test
    public void ebayIdsAndVersionTrackerCountAddTheirSites() throws Exception {
        // The fixed query the version list site asks through the proxy; the count typed in the
        // Preferences is appended after CNT=.
        String vt = "http://www.techtracker.com/mp/fsyndapp.m?USER=SBCN&PLATFORM=macosx&TYPE=new&DAYS=2&FLD=ProgName&FLD=CurrentVers&form=htmlfrag&CNT=";
        web.pages.put(vt + "5", "<td class=ttProdName><a href=\"http://vt.example/1\">Tool</a></td><td class=ttVersion>1.2</td><td class=ttDesc>Does things</td>");
        web.pages.put(vt + "3", "<td class=ttProdName><a href=\"http://vt.example/2\">Gadget</a></td><td class=ttVersion>2.0</td><td class=ttDesc>Other things</td>");
        // The bidder list page that the proxy answers for the id bidder1.
        web.pages.put("http://cgi3.ebay.com/aw-cgi/eBayISAPI.dll?MfcISAPICommand=ViewBidItems&completed=0&sort=3&all=1&rows=200&userid=bidder1",
            "Seller <a href=\"http://cgi.ebay.com/?item=1234\">1234</a><td align=\"center\">Dec-12</td><td align=\"center\">$10.00</td>"
            + "<td><b>High bidder</b></td><td>Old Mac</td><td><a href=\"http://x.example/\">seller1</a></td>");
        app.sites("News", web.url("/news.xml"));
        // Types the id and a count of 5, dumps the menu after the fetch, then changes the count to
        // 3 and dumps again, so the site's query has to follow the new count.
        String first = app.run("sleep 1", "type ebayIdTextField bidder1", "type versionTrackerTextField 5", "sleep 2.5", "menu",
            "type versionTrackerTextField 3", "sleep 2.5", "menu");
        // The bidder site is added as menu item 4; its headline joins price, item title, bid
        // status and seller.
        assertTrue(first, first.contains("\n4 eBay: bidder1 (1)\n  4.1 eBay Bidder List (bidder1)\n  4.2 Update\n  4.3 [1 new items] (disabled)\n"
            + "  4.4 * $10.00 Old Mac [High bidder: seller1]\n"));
        assertTrue(first, first.contains("\n5 VersionTracker OS X (1)\n  5.1 Mac OS X Updates (5)\n  5.2 Update\n  5.3 [1 new items] (disabled)\n  5.4 * Tool 1.2, Does things\n"));
        // After the change, the descriptor shows 3 and the headline comes from the CNT=3 page.
        assertTrue(first, first.contains("  5.1 Mac OS X Updates (3)\n  5.2 Update\n  5.3 [1 new items] (disabled)\n  5.4 * Gadget 2.0, Other things\n"));
        String next = app.run("sleep 3", "show ebayIdTextField", "show versionTrackerTextField", "menu");
        // The second run shows the kept id and the last count.
        assertTrue(next, next.contains("bidder1\n3\n"));
        assertTrue(next, next.contains("\n4 eBay: bidder1 (1)\n"));
        assertTrue(next, next.contains("\n5 VersionTracker OS X (1)\n  5.1 Mac OS X Updates (3)\n"));
    }

    @Test
    public void sitesTabAddsByUrlGroupAndDefaultsAndSaveReinitializesTheSites() throws Exception {
        app.sites("News", web.url("/news.xml"));
        // m.1.1 opens the Preferences window. The test adds a feed by URL, then a group entry,
        // then the default sites, dumps the rows, and saves.
        String out = app.run("choose m.1.1", "type newUrlTextField " + web.url("/old.xml"), "click addButton",
            "type newUrlTextField group:comp.sys.mac", "click addButton", "click addDefaultButton", "rows siteTable",
            "click saveButton", "sleep 2.5", "menu");
        assertTrue(out, out.contains("window: Preferences\n"));
        // A row added by URL is filled from the feed's title, description and link, with a 30
        // interval. A group entry takes its name from the text after "group:". The row just added
        // carries a star.
        assertTrue(out, out.contains("\n1 1 | Old News | Old style news | " + web.url("/old.xml") + " | http://old.example/ | 30 |  | \n"
            + "2* 1 | group:comp.sys.mac | comp.sys.mac | "));
        assertTrue(out, out.contains("\n3 1 | Slashdot | "));
        assertTrue(out, out.contains("\n6 1 | --- SlashDock Sponsors --- | "));
        // Saving rebuilds the sites, so the added feed and group appear in the menu after the
        // first user site.
        assertTrue(out, out.contains("\n4 Old News (1)\n  4.1 Old style news\n"));
        assertTrue(out, out.contains("\n5 comp.sys.mac\n"));
        // The saved site list is written to the plist in the temporary home.
        String saved = app.read("Library/Preferences/SlashDock.config.plist");
        assertTrue(saved, saved.contains("<string>Old News</string>") && saved.contains("<string>group:comp.sys.mac</string>"));
    }

    @Test
    public void sitesTabSortsByAClearedIntervalAndDragsInReversedOrder() throws Exception {
        app.sites("A-News", web.url("/a.xml"), "B-News", web.url("/b.xml"), "C-News", web.url("/c.xml"));
        // Sets A's interval to 45, clears B's interval, sorts by interval twice, and drags row 0
        // to position 2.
        String out = app.run("choose m.1.1", "edit siteTable 0 fetchIntervalInSeconds 45", "edit siteTable 1 fetchIntervalInSeconds ",
            "sort siteTable fetchIntervalInSeconds", "sort siteTable fetchIntervalInSeconds", "drag siteTable 0 2", "rows siteTable");
        String rows = out.substring(out.lastIndexOf("# "));
        // B's cleared interval leaves its enabled column empty, and the final order runs C, B, A.
        assertTrue(rows, rows.matches("(?s).*\n0 1 \\| C-News .*\n1\\*  \\| B-News .*\n2 1 \\| A-News .*"));
    }

    @Test
    public void sitesTabDeletesEditsSortsDragsAndDrops() throws Exception {
        app.sites("A-News", web.url("/a.xml"), "C-News", web.url("/c.xml"), "B-News", web.url("/b.xml"));
        // Delete is tried with no row selected, the rows are sorted by name twice, and C-News is
        // deleted. The edits then go to the rows in their displayed order, so row 0 is B-News and
        // row 1 is A-News when the filters, name, interval and enabled flag are set.
        String out = app.run("choose m.1.1", "click deleteButton", "show deleteButton",
            "sort siteTable name", "sort siteTable name", "rows siteTable", "select siteTable 0", "show deleteButton", "click deleteButton",
            "edit siteTable 0 regexFilter .*a.*", "edit siteTable 1 regexFilter .*z.*", "sort siteTable regexFilter",
            "edit siteTable 1 name Alpha", "edit siteTable 1 fetchIntervalInSeconds 45", "edit siteTable 0 enabled 0",
            "drag siteTable 1 0", "drop siteTable 1 " + web.url("/old.xml"), "rows siteTable");
        // With no row selected, Delete is off and disabled.
        assertTrue(out, out.contains("Delete: off (disabled)\n# "));
        // Two name sorts leave C-News before B-News, so the second sort runs descending.
        assertTrue(out, out.contains("\n0 1 | C-News | ") && out.indexOf("\n1 1 | B-News | ") > out.indexOf("\n0 1 | C-News | "));
        // Selecting a row enables Delete.
        assertTrue(out, out.contains("\nDelete: off\n"));
        String rows = out.substring(out.lastIndexOf("# "));
        // Each edit stays with its row through the sort and the drag, the disabled row shows an
        // empty enabled column, and the dropped URL is inserted at row 1, filled from its feed.
        assertEquals(rows, "enabled | name | headlineDescriptor | headlineUrl | headlineSiteUrl | fetchIntervalInSeconds | imageUrlPrefix | regexFilter\n"
            + "0 1 | Alpha | A-News headlines | " + web.url("/a.xml") + " | http://news.example/ | 45 |  | .*z.*\n"
            + "1* 1 | Old News | Old style news | " + web.url("/old.xml") + " | http://old.example/ | 30 |  | \n"
            + "2  | B-News | B-News headlines | " + web.url("/b.xml") + " | http://news.example/ | 30 |  | .*a.*\n", rows.substring(2));
    }
}
