/*
 * Builds and caches the dock's NSMenu, writes the HTML digest of the current headlines and carries
 * out the actions of the menu's items. The single instance is created when the class initialises,
 * and its constructor schedules a repeating one-second timer on that thread's run loop. The timer
 * drains wtQueue, so the menu rebuilds queued by updateMenuForSite and updateMenuForAllSites run
 * on that thread and then set _rebuildMenu. The next slashMenu call empties the cached menu and
 * refills it from the preferences' site list. setController must be called before slashMenu first
 * builds the menu, because the delegate, the new-version item and three actions go through
 * controller.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSFormatter;
import com.apple.cocoa.foundation.NSGregorianDate;
import com.apple.cocoa.foundation.NSGregorianDateFormatter;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

import java.net.URL;
import java.util.Vector;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public class DockMenuManager extends com.apple.cocoa.foundation.NSObject
{   
    // Holds references to built menus so they are not garbage collected.
    private static NSMutableArray _stuff = new NSMutableArray(); 
    
    public static DockMenuManager getInstance()
    {   synchronized (DockMenuManager.class)
        {
            // Returns the instance created by the static field initializer; no instance is created
            // lazily here.
            return _instance;
        }
    }
    public void setController(SlashDockController con)
    {
        controller = con;
    }
    
    public void handleThreadWorkerTimerEvent(NSTimer timer)
    {
        // Runs queued jobs in order until next() returns null, so every job queued since the last
        // tick runs in this one; an exception from a job ends this drain early.
        Runnable n = null;
        while ((n = wtQueue.next()) != null)
        {
            n.run();
        }
    }
    
    public void updateMenuForSite(final AbstractSite site)
    {
        wtQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // buildMenu runs before the flag is set, so the next slashMenu call picks up the
                // site's new submenu.
                site.buildMenu();
                _rebuildMenu = new Boolean(true);
            }
        });
    }
        
    public void updateMenuForAllSites()
    {
        wtQueue.invokeLater(new Runnable()
        {
            public void run()
            {                
                // Works on a clone of the site list, so the loop's indices stay valid if the
                // preferences' list changes meanwhile.
                Vector sites = (Vector)SlashDockPrefsController.getInstance().sites().clone();
                int sz = sites.size();
                for (int x = 0; x < sz; x++)
                {
                    AbstractSite site = (AbstractSite)sites.get(x);
                    site.buildMenu();
                }
                _rebuildMenu = new Boolean(true);
            }
        });
    }
      
    private void removeAllItemsFromMenu(NSMenu menu)
    {
        if (menu != null && menu.numberOfItems() > 0 )
        {
            // Walks from the last index down, so removing an item does not shift the indices still
            // to be visited.
            for (int x = menu.itemArray().count()-1; x >= 0; x--)
            {
                Object obj = menu.itemArray().objectAtIndex(x);
                if (obj instanceof NSMenuItem)
                {
                    menu.removeItemAtIndex(x);
                }
                else if ( obj instanceof NSMenu )
                {
                    removeAllItemsFromMenu((NSMenu)obj); 
                    menu.removeItemAtIndex(x);
                }
            } 
        }
    }
    
    public NSMenu slashMenu()
    {    
        // Rebuilds only when no menu exists yet or a rebuild was flagged; otherwise the cached
        // menu is returned as it is.
        if (slashMenu == null || _rebuildMenu.booleanValue())
        {    
            synchronized(_rebuildMenu)
            {    
                // The menu object is created once and then only emptied and refilled, so whoever
                // holds it sees the new items. The delegate is set only at creation, which is why
                // controller must already be set.
                if (slashMenu == null)
                {
                    slashMenu = new NSMenu("SlashDock");
                    slashMenu.setDelegate(controller);
                }
                else
                {
                    removeAllItemsFromMenu(slashMenu);
                }
                
                final String kNoKeyEquivalent = "";
                NSMenuItem menuItem = null;
                Vector sites = (Vector)SlashDockPrefsController.getInstance().sites().clone();
                int sz = sites.size();
                
                // Items are added in this order: title, optional new-version item, separator, one
                // item per enabled site, separator, Update All and View Digest, separator,
                // Preferences and Activity Viewer.
                menuItem = slashDockMenuItem();
                
                slashMenu.addItem(menuItem);
                if (controller.newVersionDownloadUrl() != null)
                {
                    menuItem = newVersionMenuItem();            
                    slashMenu.addItem(menuItem);
                }
                
                menuItem = (NSMenuItem)NSMenuItem.protocolSeparatorItem();
                slashMenu.addItem(menuItem);
                
                for (int x = 0; x < sz; x++)
                {
                    AbstractSite site = (AbstractSite)sites.get(x);
                    if (site.isEnabled())
                    {
                        NSMenu submenu = null;
                        // Site items have no action and only open their submenu; a site whose
                        // menu() is null gets a plain item.
                        menuItem = new NSMenuItem(site.headlineSiteMenuName(), null, kNoKeyEquivalent);
                        menuItem.setEnabled(true);
                        slashMenu.addItem(menuItem);
                        submenu = site.menu();
                        if (submenu != null)
                        {
                            slashMenu.setSubmenuForItem(submenu, menuItem);
                        }
                    }
                }
                
                menuItem = (NSMenuItem)NSMenuItem.protocolSeparatorItem();
                slashMenu.addItem(menuItem);
               
                menuItem = updateAllMenuItem();
                slashMenu.addItem(menuItem);

                menuItem = showDigestMenuItem();
                slashMenu.addItem(menuItem);
                
                menuItem = (NSMenuItem)NSMenuItem.protocolSeparatorItem();
                slashMenu.addItem(menuItem);
                
                menuItem = preferencesMenuItem();
                slashMenu.addItem(menuItem);
                
                menuItem = activityViewerMenuItem();
                slashMenu.addItem(menuItem);
                
                // Adds the menu only once, so _stuff keeps a single reference however often the
                // menu is rebuilt.
                if (!_stuff.containsObject(slashMenu)) _stuff.addObject(slashMenu);  
                _rebuildMenu = new Boolean(false);
            }
        }
        return slashMenu;
    }
      
    /**
     * Only enabled sites with at least one headline get a heading and a list, but every enabled
     * site has resetOldFirstHeadline called. Disabled sites are skipped entirely.
     */
    public void buildDigestFile()
    {
        final String kNewLine = "<BR>";
        
        Vector sites = (Vector)SlashDockPrefsController.getInstance().sites().clone();           
        // "%c" gives the locale's date and time; if formatting fails, the timestamp is left empty
        // and the page is still written.
        NSGregorianDateFormatter dateFormatter = new NSGregorianDateFormatter("%c", false);    
        boolean displayAuthor = SlashDockPrefsController.getInstance().displayAuthor();
        int sz = sites.size();
        String now = "";
        try
        {
            now = dateFormatter.stringForObjectValue(new NSGregorianDate());
        }
        catch (NSFormatter.FormattingException ex)
        {
            ;
        }
        
        StringBuffer html = new StringBuffer();
        html.append("<html><head><title>SlashDock Digest</title><meta NAME=\"description\" CONTENT=\"SlashDock Digest\"><meta HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\"></head><body TEXT =\"#000000\" BGCOLOR =\"#FFFFFF\"><font size=\"3\">SlashDock Digest<br>")
                .append(now + "</font>" + "<br>" + "<hr>");
        
        for (int x = 0; x < sz; x++)
        {
            AbstractSite site = (AbstractSite)sites.get(x);
            String dateTime = "";
            // heading
            
            if (site.isEnabled())
            {
                Vector headlines = site.currentHeadlines();
                int hz = headlines.size();
                if (hz > 0)
                {
                    html.append("<br>");
                    html.append("<a HREF=\"");
                    html.append(htmlText(site.headlineSiteUrl()));
                    html.append("\">");
                    html.append(htmlText(site.headlineSiteName()));                
                    html.append("</a>");
                    try
                    {
                        if (site.lastUpdateTime() != null)
                        {
                            // A missing or unformattable update time just leaves the "(Updated:
                            // ...)" part out.
                            dateTime = dateFormatter.stringForObjectValue(site.lastUpdateTime());
                        }
                        if (dateTime != null && dateTime.length() > 0)
                        {
                            html.append(" (Updated: ");
                            html.append(dateTime).append(")");
                        }
                    }
                    catch (NSFormatter.FormattingException ex)
                    {
                        ;
                    }

                    html.append("<ul TYPE=\"CIRCLE\">");
                    
                    for (int y = 0; y < hz; y++)
                    {
                        SlashDockHeadline headline = (SlashDockHeadline)headlines.get(y);
                        String title = headline.title(999);
                        if (displayAuthor)
                        {
                            title = headline.titleWithAuthor(999);
                        }
                        // Headlines whose chosen title is null or empty are skipped, together with
                        // their descriptions.
                        if (title != null && title.length() > 0 )
                        {
                            html.append("<li><a HREF=\"");
                            html.append(htmlText(headline.url()));
                            html.append("\">");
                            html.append(htmlText(title));
                            html.append("</a>");
                            if (headline.description() != null && headline.description().length() > 0)
                            {
                                html.append(kNewLine);
                                // The description's entities are decoded first and the result is
                                // then reduced by jsoup to the basicWithImages safelist, which
                                // keeps simple formatting tags and images.
                                html.append(Jsoup.clean(SlashDockHeadline.unescapeHtml(headline.description()), Safelist.basicWithImages()));
                            }
                        }
                    }
                    html.append("</ul>");
                }
                // Runs after the site's headlines have been written, and also for enabled sites
                // that have none.
                site.resetOldFirstHeadline();
            }
        }
        
        // Google AdSense ad
        html.append("<br><center><script type=\"text/javascript\"><!--\n");
        html.append("google_ad_client = \"pub-0000000000000000\"; google_ad_width = 728;\n google_ad_height = 90; google_ad_format = \"728x90_as\";\n google_ad_channel =\"\"; google_ad_type = \"text\";\n google_color_border = \"2D5893\"; google_color_bg = \"99AACC\";\n google_color_link = \"000000\"; google_color_url = \"000099\";\n google_color_text = \"003366\"; \n//--></script>");
        html.append("<script type=\"text/javascript\" src=\"http://pagead2.googlesyndication.com/pagead/show_ads.js\"></script>");
        html.append("<br><br>This page was automatically generated by <a href=\"http://www.vendor.example/dock/index.html\">SlashDock</a>.</center>");
              
        html.append("</body></html>");   
        // The file is written only when MiscUtil.ensurePathExists returns true for the folder;
        // otherwise showDigest opens whatever file is already at that path.
        if (MiscUtil.ensurePathExists(_digestFilepath))
        {
            MiscUtil.writeToFile(html.toString(), _digestFileName);
        }  
    }
   
    // a feed's text as HTML text: its entities decoded, then its markup characters escaped
    private static String htmlText(String s)
    {
        // Decoding before escaping means markup in feed text is shown as text: a title "<b>x</b>"
        // is written as "&lt;b&gt;x&lt;/b&gt;".
        return StringEscapeUtils.escapeHtml4(SlashDockHeadline.unescapeHtml(s));
    }

    public void showDigest(Object sender)
    {
        buildDigestFile();
        try
        {
            NSWorkspace.sharedWorkspace().openURL(new URL("file://" + _digestFileName));        
        }
        catch (Exception ex)
        {
            System.out.println("com.evberia.SlashDock: exception lauching SlashDock Digest: " + ex.getMessage());
        }
    }  
    
    // Menu Actions
      
    public void updateAll(Object sender)
    {
        // Calls updateNow(null) on every site in a snapshot of the list, on the calling thread,
        // with no enabled check here.
        Vector sites = (Vector)SlashDockPrefsController.getInstance().sites().clone();           
        int sz = sites.size();
        for (int x = 0; x < sz; x++)
        {
            AbstractSite site = (AbstractSite)sites.get(x);
            site.updateNow(null);
        }        
    }
    
    public void lauchSlashDockSite(Object sender)
    {
        try
        {
            // A failure to open the page is only printed.
            NSWorkspace.sharedWorkspace().openURL(new URL("http://www.vendor.example/dock/index.html"));        
        }
        catch (Exception ex)
        {
            System.out.println("com.evberia.SlashDock: exception lauching SlashDock homepage: " + ex.getMessage());
        }
    }
    
    public void downloadNewVersion(Object sender)
    {   
        // This forwarder and the two below depend on controller having been set.
        controller.downloadNewVersion(sender);
    }

    public void showPreferences(Object sender)
    {   
        controller.showPreferences(sender);
    }
    
    public void showActivityViewer(Object sender)
    {   
        controller.showActivityViewer(sender);
    }
    
    // Menu Item Factory Methods
    private NSMenuItem slashDockMenuItem()
    {
        // Each item targets this manager with a selector naming a public one-argument action
        // method, looked up by name at run time, so renaming an action means changing its selector
        // string too.
        NSMenuItem item = new NSMenuItem("SlashDock Headlines 2.6", new NSSelector("lauchSlashDockSite", new Class[] { Object.class }), "");
        item.setTarget(this);
        item.setEnabled(true);        
        return item;
    }
    
    private NSMenuItem newVersionMenuItem()
    {
        // The title is the localized "New version" followed by the number in parentheses, e.g.
        // "New version (2.7)"; slashMenu adds the item only when a download URL is known.
        NSMenuItem item = new NSMenuItem(NSBundle.mainBundle().localizedStringForKey("New version", "", "") + " (" + controller.newVersionNumber() + ")", new NSSelector("downloadNewVersion", new Class[] { Object.class }), "");
        item.setTarget(this);
        item.setEnabled(true);
        return item;
    }
   
    private NSMenuItem updateAllMenuItem()
    {
        // Empty table and value arguments make Cocoa look the key up in the default strings table
        // and return the key itself when no translation exists.
        NSMenuItem item = new NSMenuItem(NSBundle.mainBundle().localizedStringForKey("Update All", "", ""), new NSSelector("updateAll", new Class[] { Object.class }), "");
        item.setTarget(this);
        item.setEnabled(true);
        return item;
    }
    
    private NSMenuItem preferencesMenuItem()
    {
        NSMenuItem item = new NSMenuItem(NSBundle.mainBundle().localizedStringForKey("Preferences", "", ""), new NSSelector("showPreferences", new Class[] { Object.class }), "");
        item.setTarget(this);
        item.setEnabled(true);
        return item;
    }
     
    private NSMenuItem activityViewerMenuItem()
    {
        NSMenuItem item = new NSMenuItem(NSBundle.mainBundle().localizedStringForKey("Activity Viewer", "", ""), new NSSelector("showActivityViewer", new Class[] { Object.class }), "");
        item.setTarget(this);
        item.setEnabled(true);
        return item;
    }

    private NSMenuItem showDigestMenuItem()
    {
        NSMenuItem item = new NSMenuItem(NSBundle.mainBundle().localizedStringForKey("View Digest", "", ""), new NSSelector("showDigest", new Class[] { Object.class }), "");
        item.setTarget(this);
        item.setEnabled(true);
        return item;
    }

    private DockMenuManager()
    {
        super();        
        // repeating timer that drains the worker queue every second
        updateTimer = new NSTimer(1.0, this, new NSSelector("handleThreadWorkerTimerEvent", new Class[] { NSTimer.class }), null, true);        
        // Added in the default mode only, so queued jobs wait while the run loop runs in another
        // mode, such as while a menu is being tracked.
        NSRunLoop.currentRunLoop().addTimerForMode(updateTimer, "NSDefaultRunLoopMode");
    }
    
    
    protected SlashDockController controller;
    protected NSMenu slashMenu;
    /**
     * Starts true so the first slashMenu call builds the menu; the queued jobs and slashMenu
     * replace it with new Boolean objects.
     */
    protected Boolean _rebuildMenu = new Boolean(true);        
    private static DockMenuManager _instance = new DockMenuManager();
    protected WorkerThreadQueue wtQueue = new WorkerThreadQueue();
    protected NSTimer updateTimer = null;
    
    /**
     * The tilde is expanded once, when the class initialises; the digest file lives directly
     * inside this folder.
     */
    private static String _digestFilepath = NSPathUtilities.stringByExpandingTildeInPath("~/Library/Application Support/SlashDock");
    private static String _digestFileName = _digestFilepath + "/digest.html";
}
