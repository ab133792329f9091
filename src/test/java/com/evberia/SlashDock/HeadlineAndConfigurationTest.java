/*
 * Checks the headline and site-configuration rules in-process, with no running application: how
 * titles are cut and joined to an author, which image a headline shows, how HTML entities decode,
 * how the fetch interval is clamped and tied to enabling, and how an invalid regex filter is
 * handled. The two helpers build a site from a disabled configuration with no controller, and a
 * headline with a fixed 15-character title.
 */
package com.evberia.SlashDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.apple.cocoa.foundation.NSMutableDictionary;

import org.junit.Test;

// The rules that the menus, the digest and the site table rest on.
public class HeadlineAndConfigurationTest {

    /**
     * The site gets no controller (null); the image tests only read its configuration's prefix and
     * its favicon URL.
     */
    static SlashDockSite site(String siteUrl, String imageUrlPrefix) {
        SlashDockSiteConfiguration config = new SlashDockSiteConfiguration();
        config.setEnabled(false);
        config.setHeadlineSiteUrl(siteUrl);
        config.setImageUrlPrefix(imageUrlPrefix);
        return new SlashDockSite(config, null, false, true);
    }

    static SlashDockHeadline headline(SlashDockSite site, String imageUrl) {
        SlashDockHeadline h = new SlashDockHeadline();
        h.setTitle("A long headline");
        h.setSite(site);
        h.setImageUrl(imageUrl);
        return h;
    }

    @Test
    public void titlesAreCutAndMarkedAndCarryTheirAuthor() {
        // A null site is enough here because title(int) and titleWithAuthor(int) never touch the
        // site.
        SlashDockHeadline h = headline(null, null);
        // The title is 15 characters long, so max 5 keeps its first five characters and adds
        // "..."; max 15 is not shorter than the title, so it comes back whole.
        assertEquals("A lon...", h.title(5));
        assertEquals("A long headline", h.title(15));
        assertEquals("A lon...", h.titleWithAuthor(5));
        h.setAuthor("ann");
        // Once the author is set, it follows the already cut title in parentheses.
        assertEquals("A lon... (ann)", h.titleWithAuthor(5));
    }

    @Test
    public void topicImageIsThePrefixedImageElseTheFavicon() {
        // The first image name has no "://", so the configuration's prefix is put in front; the
        // second is absolute and is kept as it is; the third has no image, so the favicon on the
        // site URL's host is used.
        assertEquals("http://img.example/t/apple.gif", headline(site("http://news.example/a", "http://img.example/t/"), "apple.gif").topicImage().toString());
        assertEquals("http://pics.example/x.gif", headline(site("http://news.example/a", "http://img.example/t/"), "http://pics.example/x.gif").topicImage().toString());
        assertEquals("http://news.example/favicon.ico", headline(site("http://news.example/a", null), null).topicImage().toString());
        // With neither an image nor a site URL there is no location at all, so topicImage returns
        // null.
        assertNull(headline(site(null, null), null).topicImage());
    }

    @Test
    public void htmlEntitiesAreDecoded() {
        // Both named and numeric entities decode; a null input passes through unescapeHtml4 as
        // null.
        assertEquals("a&b <c> \u00e9 \u2014", SlashDockHeadline.unescapeHtml("a&amp;b &lt;c&gt; &eacute; &#8212;"));
        assertNull(SlashDockHeadline.unescapeHtml(null));
    }

    @Test
    public void intervalsAndEnabling() {
        SlashDockSiteConfiguration config = new SlashDockSiteConfiguration();
        config.updateValueForKey(Integer.valueOf(2), AbstractSiteConfiguration.INTERVAL_KEY);
        // An interval below the minimum is raised to MINIMUM_INTERVAL.
        assertEquals(AbstractSiteConfiguration.MINIMUM_INTERVAL, config.fetchInterval().intValue());
        config.updateValueForKey(null, AbstractSiteConfiguration.INTERVAL_KEY);
        assertFalse(config.enabled());
        config.updateValueForKey(Integer.valueOf(1), AbstractSiteConfiguration.ENABLED_KEY);
        // Turning the site on again after its interval was cleared gives the default interval, not
        // the clamped one.
        assertEquals(AbstractSiteConfiguration.DEFAULT_INTERVAL, config.fetchInterval().intValue());
    }

    @Test
    public void aBadRegexFilterFiltersNothing() {
        NSMutableDictionary dict = new NSMutableDictionary();
        dict.setObjectForKey("Site", "name");
        dict.setObjectForKey("([", "regexFilter");
        // "([" does not compile as a pattern, so regexFilterPattern yields null and nothing is
        // filtered out.
        assertNull(new SlashDockSiteConfiguration(dict).regexFilterPattern());
    }
}
