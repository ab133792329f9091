package com.evberia.SlashDock;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSWorkspace;

import java.net.URL;

import org.apache.commons.text.StringEscapeUtils;

// One headline of a site: its title, link, description, author and image, and whether it was read.
public class SlashDockHeadline {

    protected String title = null;
    protected String url = null;
    protected String description = null;
    protected String author = null;
    protected String imageUrl = null;
    // the site that fetched us, its menu gets rebuilt when we are read
    protected AbstractSite site = null;
    protected boolean read = false;

    public SlashDockHeadline() {
    }

    public void setTitle(String s) {
        title = s;
    }

    public void setUrl(String s) {
        url = s;
    }

    public void setDescription(String s) {
        description = s;
    }

    public void setAuthor(String s) {
        author = s;
    }

    public void setImageUrl(String s) {
        imageUrl = s;
    }

    public void setSite(AbstractSite s) {
        site = s;
    }

    public String title() {
        return title;
    }

    public String url() {
        return url;
    }

    public String description() {
        return description;
    }

    // the title cut to max characters, marked as cut
    public String title(int max) {
        if (title == null || title.length() <= max)
            return title;
        return title.substring(0, max) + "...";
    }

    // the title followed by its author, when it has one
    public String titleWithAuthor(int max) {
        if (author == null || author.length() == 0)
            return title(max);
        return title(max) + " (" + author + ")";
    }

    public boolean isRead() {
        return read;
    }

    // menu action: marks the headline read, opens its link and has the site's menu rebuilt without its marker
    public void chooseHeadline(Object sender) {
        read = true;
        try {
            NSWorkspace.sharedWorkspace().openURL(new URL(unescapeHtml(url)));
        } catch (Exception e) {
            System.out.println("com.evberia.SlashDock: exception opening headline " + url + ": " + e.getMessage());
        }
        site.notifyParentUpdateHeadlineMenu();
    }

    // the image of the headline's topic, else the site's favicon
    public NSImage topicImage() {
        String imageLocation = imageUrl;
        String prefix = site.currentConfiguration().imageUrlPrefix();
        if (imageLocation != null && imageLocation.indexOf("://") < 0 && prefix != null)
            imageLocation = prefix + imageLocation;
        if (imageLocation == null)
            imageLocation = site.favIconUrl();
        if (imageLocation == null)
            return null;
        try {
            return new NSImage(new URL(imageLocation));
        } catch (Exception e) {
            System.out.println("com.evberia.SlashDock: exception loading image " + imageLocation + ": " + e.getMessage());
        }
        return null;
    }

    // decodes the named and numeric HTML entities
    public static String unescapeHtml(String s) {
        return StringEscapeUtils.unescapeHtml4(s);
    }
}
