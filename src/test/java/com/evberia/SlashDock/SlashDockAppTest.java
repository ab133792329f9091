/*
 * Each test starts the application as its own process with its own home folder and its own proxy
 * server. It writes a site list or defaults first, sends commands, and checks the printed output,
 * the written digest file, or the headers the proxy received. Menu dumps number the top-level
 * items and show sub-items as dotted numbers, with unread headlines marked "* ".
 */
package com.evberia.SlashDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The jobs of the running application: start, Dock menu, headlines, digest, Activity Viewer,
// icon, new version, AppleScript and proxy.
public class SlashDockAppTest {
    /**
     * A path relative to the process's temporary home.
     */
    static final String DIGEST = "Library/Application Support/SlashDock/digest.html";
    LocalWeb web;
    SlashDockProcess app;

    @Before
    public void start() throws Exception {
        app = new SlashDockProcess();
        web = app.web;
    }

    @After
    public void stop() {
        web.stop();
    }

    @Test
    public void startLoadsTheDefaultSitesAndLogsInTheActivityViewer() throws Exception {
        // With no site file, the defaults load; once the default sites fill the menu, item 12 is
        // the Activity Viewer.
        String out = app.run("sleep 2.5", "menu", "choose 12", "show activityTable");
        assertTrue(out, out.contains("\n3 Slashdot\n"));
        assertTrue(out, out.contains("\n6 --- SlashDock Sponsors ---\n"));
        assertTrue(out, out.contains("window: Activity Viewer"));
        assertTrue(out, out.contains("   SlashDock Started\n"));
        assertTrue(out, out.contains("   Loading default configuration\n"));
    }

    @Test
    public void dockMenuHoldsTheFeedsHeadlinesWithNewCountAndUnreadMarkers() throws Exception {
        app.sites("News", web.url("/news.xml"));
        String out = app.run("sleep 2.5", "menu");
        // The count of new items follows the site name, the new-items line is disabled, and both
        // headlines are still unread.
        assertTrue(out, out.contains("3 News (2)\n  3.1 News headlines\n  3.2 Update\n  3.3 [2 new items] (disabled)\n"
            + "  3.4 * First story\n  3.5 * Second story\n"));
        assertTrue(out, out.contains("5 Update All\n6 View Digest\n7 -----\n8 Preferences\n9 Activity Viewer\n"));
    }

    @Test
    public void headlineDescriptorAndUpdateItems() throws Exception {
        app.sites("News", web.url("/news.xml"));
        // 3.4 opens the first headline, 3.1 opens the site's own URL, and 3.2 fetches again.
        String out = app.run("sleep 2.5", "choose 3.4", "sleep 1.5", "menu", "choose 3.1", "choose 3.2", "sleep 3", "show activityTable");
        assertTrue(out, out.contains("open http://news.example/1\n"));
        // Only the chosen headline loses its unread marker.
        assertTrue(out, out.contains("  3.4 First story\n  3.5 * Second story\n"));
        assertTrue(out, out.contains("open http://news.example/\n"));
        // Counts the fetch messages: one from the start and one from the Update item.
        assertEquals(out, 2, out.split("News fetched 2 headlines").length - 1);
    }

    @Test
    public void viewDigestWritesHeadlinesLinksAndAuthorsAsText() throws Exception {
        // The second item's title and link carry entities, to check that they stay escaped in the
        // digest.
        web.pages.put("/news.xml", LocalWeb.rss("News", "First story", "http://news.example/1", "Use &lt;b&gt; &amp; &lt;i&gt;", "http://news.example/2?a=1&amp;b=2"));
        app.sites("News", web.url("/news.xml"));
        // Turns on the author setting before the run, so the digest shows authors.
        app.defaults("displayAuthor", "YES");
        String out = app.run("sleep 2.5", "choose 6");
        // Item 6 is View Digest, which opens the written file.
        assertTrue(out, out.contains("open file:" + app.file(DIGEST).getPath() + "\n"));
        String digest = app.read(DIGEST);
        assertTrue(digest, digest.contains("<a HREF=\"http://news.example/\">News</a>"));
        assertTrue(digest, digest.contains("<li><a HREF=\"http://news.example/1\">First story (ann@news.example)</a><BR>About First story"));
        // The title's entities stay escaped as text, and the link keeps "&amp;".
        assertTrue(digest, digest.contains("<li><a HREF=\"http://news.example/2?a=1&amp;b=2\">Use &lt;b&gt; &amp; &lt;i&gt; (ann@news.example)</a>"));
    }

    @Test
    public void dockIconIsBusyWhileFetchingThenFlashesUntilTheMenuOpens() throws Exception {
        // The /slow path is answered after 3 seconds; 24 samples cover 12 seconds of the icon.
        app.sites("Slow", web.url("/slow.xml"));
        web.pages.put("/slow.xml", web.pages.get("/news.xml"));
        List<String> commands = SlashDockProcess.iconSamples(24);
        commands.add("menu");
        commands.add("sleep 3.5");
        commands.add("icon");
        String out = app.run(commands.toArray(new String[0]));
        // Only the icons printed before the menu dump count as busy or flashing.
        String beforeMenu = out.substring(0, out.indexOf("1 SlashDock Headlines"));
        assertTrue(out, beforeMenu.matches("(?s).*icon SlashDock[123]\\.tiff.*"));
        assertTrue(out, beforeMenu.contains("icon http://news.example/favicon.ico"));
        // After the menu has opened, the standard icon returns.
        assertTrue(out, out.endsWith("icon SlashDock.tiff\n"));
    }

    @Test
    public void newVersionItemOpensTheDownloadPageAndHelpMenuItsPages() throws Exception {
        // The version file is read through the proxy at start; its version and download URL feed
        // item 2.
        web.pages.put("http://www.sample-vendor.example/config/slashdock.version",
            "{ version = \"2.7\"; downloadUrl = \"http://www.vendor.example/SlashDock-2.7.dmg\"; }");
        app.sites("News", web.url("/news.xml"));
        // Item 2 opens the download page; m.2.1 and m.2.2 are Help menu items.
        String out = app.run("menu", "choose 2", "choose m.2.1", "choose m.2.2");
        assertTrue(out, out.contains("\n2 New version (2.7)\n"));
        assertTrue(out, out.contains("open http://www.vendor.example/SlashDock-2.7.dmg\n"));
        assertTrue(out, out.contains("open http://www.sample-vendor.example/slashdock/gettingStarted.html\n"));
        assertTrue(out, out.contains("open http://www.sample-vendor.example/smf/index.php\n"));
    }

    @Test
    public void appleScriptUpdateHeadlinesWritesTheDigest() throws Exception {
        app.sites("News", web.url("/news.xml"));
        app.run("sleep 2.5", "script UpdateHeadlines");
        assertTrue(app.read(DIGEST).contains("<li><a HREF=\"http://news.example/2\">Second story</a>"));
    }

    @Test
    public void proxyCredentialsFromTheDefaultsReachTheProxy() throws Exception {
        // The proxy credentials come only from the defaults; quitting at once still leaves the
        // version request, whose Proxy-Authorization header must be the Basic form of those
        // credentials.
        app.defaults("authName", "bob", "authPass", "secret");
        app.run("quit");
        assertEquals("Basic Ym9iOnNlY3JldA==",
            web.requests.get("http://www.sample-vendor.example/config/slashdock.version").getFirst("Proxy-Authorization"));
    }
}
