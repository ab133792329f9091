package com.evberia.SlashDock;

import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSFormatter;
import com.apple.cocoa.foundation.NSGregorianDate;
import com.apple.cocoa.foundation.NSGregorianDateFormatter;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

import java.net.URL;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

public abstract class AbstractSite { 

    // register to keep menu items from being dealloced    
    private NSMutableArray _stuff = new NSMutableArray();

    // our current menu
    protected NSMenu currentMenu = null;
    // configuration, details on URLs, etc.
    protected AbstractSiteConfiguration configuration = null;
    // notify us when the settings change or headlines get updated
    protected SlashDockController parent = null;
    // turn on some handy dandy print statements
    protected boolean debug = false;
    // if we are paused
    protected boolean paused = false;
    // number of new headlines since the last update
    int headlineStatusCount = 0;
    // our cached headlines and their titles to detect unread ones
    protected Vector headlines = null;
    protected Vector headlineTitles = null;

    // fetches headlines, aka news, now... (or at least as soon as we can find time to do it without disrupting the user)!
    protected NSTimer fetchTimer = null;
    // the time we last updated our headlines
    protected NSGregorianDate updateTime = null;

    // our custom caching "unread" image
    protected static NSImage unreadImage = null;
 
    // we save this, as an extra double check for newness...
    protected String oldFirstHeadline = null;

    // this is the last image we generated, saved for waking up from sleep
    protected NSImage img = null;
    
    private NSImage unreadImage() {
        if (unreadImage == null)
            unreadImage = new NSImage(NSBundle.mainBundle().pathForResource("unread", "tiff"), false); // load from the main bundle
        return unreadImage;
    }

    public AbstractSite(AbstractSiteConfiguration config, SlashDockController parent, boolean debug, boolean paused) {
        // save off our delegate
        this.parent = parent;
        this.debug = debug;
        this.paused = paused;
        setSiteConfiguration(config);
        headlines = new Vector();
        headlineTitles = new Vector();
        // grab the first cut of headlines
        if (!isDisabled()) {
            startFetchTimer(config.fetchInterval());
            // but don't fetch initially if we are paused...
            if (!this.paused)
                this.getHeadlines(null);
        }
    }

    public void zapMenuStuff() {
        _stuff.removeAllObjects();
        currentMenu = null;
    }
   
    // this will either display the current menu or build one depending on what's cached
    public NSMenu menu() {
        if (currentMenu == null)
            buildMenu();
        return currentMenu;
    }
    
    // this will cause the controller to go update our system menu, based on the name of the site menu we should be using
    public void notifyParentUpdateHeadlineMenu() {
        DockMenuManager.getInstance().updateMenuForSite(this);
    }
    
    // this should be called just before the site object is unwound
    public void deactivate() {
        if (fetchTimer != null)
            fetchTimer.invalidate();
        fetchTimer = null;
    }

    // override isEnabled() by default, users of this class can also implement their own version
    protected boolean isDisabled() {
        return !currentConfiguration().enabled();
    }
    
    public void startFetchTimer(Number interval) {
        deactivate();
        fetchTimer = new NSTimer(interval.doubleValue(), this, new NSSelector("getHeadlines", new Class[] { NSTimer.class }), null, true);
        NSRunLoop.currentRunLoop().addTimerForMode(fetchTimer, "NSDefaultRunLoopMode");
    }
    
    public AbstractSiteConfiguration currentConfiguration() {
        return configuration;
    }
    
    public void setSiteConfiguration(AbstractSiteConfiguration configuration) {
        this.configuration = configuration.duplicate();
    }

    public void resetOldFirstHeadline() {
        if (debug) System.out.println("resetOldFirstHeadline: oldFirstHeadline = " + oldFirstHeadline);
        if (debug) System.out.println("resetOldFirstHeadline: headlineTitles = " + headlineTitles);
        oldFirstHeadline = null;
        headlineTitles.removeAllElements();
        headlineStatusCount = 0;
    }
        
    
    public boolean isEnabled() {
        return !isDisabled();
    }
    
    public void togglePaused() {
        paused = !paused;
        // we only want to redownload headlines if the site is actually enabled
        if (!paused && isEnabled())
            retreiveHeadlinesInThread();
    }

    public NSImage lastDockImage() {
        return img;
    }

    // try to guess it from the siteURL()
    public String favIconUrl() {
        try {
            URL siteURL = currentConfiguration().siteURL();
            if (siteURL == null)
                return null;
            String urlHost = siteURL.getHost();
            if (urlHost == null)
                return null;
            return "http://" +  urlHost + "/favicon.ico";
        }
        catch (Exception e) {
            System.out.println("com.evberia.SlashDock: exception getting favicon: " + e.getMessage());
        }
        return null;
    }

    // puke out a site url regardless of if they chose their site link
    public void launchSiteUrl(Object sender) {
        NSWorkspace.sharedWorkspace().openURL(currentConfiguration().siteURL());
    }

    public void updateNow(Object sender) {
        if (!isDisabled())
            retreiveHeadlinesInThread();
    }
    
    public void getHeadlines(NSTimer timer) {
        if (!paused && !isDisabled())
            retreiveHeadlinesInThread();
     }

    // this should be "updateFinished" and should probably call the parent with both the headline image and the site image
    public void updateCompleted(NSImage iconImage) {
        NSImage img = null;
        try {
            if (null != iconImage)
                img = (NSImage)iconImage.clone();     
        }
        catch (CloneNotSupportedException e) {
            if (debug) System.out.println("com.evberia.SlashDock: clone of NSMenu not supported!");
            img = iconImage;
        }
        if (img != null)
            this.img = img;
        // update our parent and tell him...
        parent.registerSiteHeadlinesUpdateFinished(this, img);
   }

    public void retreiveHeadlinesInThread() {
        parent.registerSiteHeadlinesUpdateStarted(this);
        Thread t = new Thread(new Runnable() {
            public void run() {
                int pool = NSAutoreleasePool.push();
                retrieveHeadlines();
                NSAutoreleasePool.pop(pool);
            }
        });
        if (debug) System.out.println("com.evberia.SlashDock: going to start a thread");
        t.start();
    }
    
    /** subclasses must override and implement this */
    public abstract void getHeadlineObjects() throws Exception;

    protected void addHeadlineToHeadlines(SlashDockHeadline sdh) {
        boolean shouldAdd = true;
        
        // run it by the regex, if set
        Pattern regex = configuration.regexFilterPattern();
        if (regex != null) {
            if (regex.matcher(sdh.title()).matches())
                shouldAdd = true;
            else
                shouldAdd = false;
        }
        if (shouldAdd) {
            headlines.add(sdh);
            headlineTitles.add(sdh.title());
        }
    }

    public Vector currentHeadlines() {
        // returns a copy, to counter-act concurrentModificationExceptions
        return (Vector)headlines.clone();
    }

    public String headlineDescriptor() {
        return configuration.headlineDescriptor();
    }
    public String headlineSiteMenuName() {
        if (headlineStatusCount > 0)
            return headlineSiteName() + " (" + headlineStatusCount + ")";
        else
            return headlineSiteName();
    }
    public String headlineSiteName() {
        return configuration.name();
    }
    public String headlineSiteUrl() {
        return configuration.headlineSiteUrl();
    }

    public NSGregorianDate lastUpdateTime() {
        return updateTime;
    }
    
    public void buildMenu() {
        NSMenuItem mi = null;
        int headlineCount = 0;
        int i = 0;
        int maxTitleLength = 0;
        boolean displayAuthor = false;
        NSSelector markRead = null;

        NSMenu aMenu = new NSMenu(headlineSiteName());
        
        Vector v = currentHeadlines();
        // title item, launch site link
        headlineCount = v.size();
        mi = new NSMenuItem(headlineDescriptor(), new NSSelector("launchSiteUrl", new Class[] { Object.class }), "");
        mi.setTarget(this);
        mi.setEnabled(true);
        aMenu.addItem(mi);

        // last update time
        if (SlashDockPrefsController.getInstance().displayLastUpdateTime()) {
            NSGregorianDateFormatter gf = new NSGregorianDateFormatter("%c", false);
            String aStr = "";
            try {
                mi = null;
                if (lastUpdateTime() != null)
                    aStr = gf.stringForObjectValue(lastUpdateTime()); 
                if (aStr != null && aStr.length() > 0) {
                    mi = new NSMenuItem(aStr, null, "");
                    mi.setEnabled(false);
                    aMenu.addItem(mi);
                }
            }  catch (NSFormatter.FormattingException fe) {
            }
        }
        
        // prefs
        maxTitleLength = SlashDockPrefsController.getInstance().maxTitleLength();
        displayAuthor = SlashDockPrefsController.getInstance().displayAuthor();
        markRead = new NSSelector("chooseHeadline", new Class[] { Object.class });
        // update item
        mi = new NSMenuItem(NSBundle.mainBundle().localizedStringForKey("Update", "", ""), new NSSelector("updateNow", new Class[] { Object.class }), "");
        mi.setTarget(this);
        mi.setEnabled(true);
        aMenu.addItem(mi);

        if (headlineCount > 0) {
            String statusMsg = null;
            
            // there are new items, there may be old items!
            if (headlineStatusCount > 0) {
                statusMsg = "[" + headlineStatusCount + " new items]";
                mi = new NSMenuItem(statusMsg, null, "");
                mi.setEnabled(false);
                aMenu.addItem(mi);
            }
            else
                aMenu.addItem((NSMenuItem)NSMenuItem.protocolSeparatorItem()); // mac prefers separators when all in the new group or all in the old group

            for (i = 0; i < v.size(); i++) {
                SlashDockHeadline h = (SlashDockHeadline)v.elementAt(i);
                String title = h.title(maxTitleLength);
                if (displayAuthor)
                    title = h.titleWithAuthor(maxTitleLength);
                if (title == null)
                    title = "<no title>";
                mi = new NSMenuItem(title, markRead, "");
                if (!h.isRead() && !SlashDockPrefsController.getInstance().disableHeadlineMarkers()) {
                    mi.setState(NSCell.OnState);
                    mi.setImage(unreadImage());
                } 
                mi.setTarget(h);
                mi.setEnabled(true);
                mi.setRepresentedObject(h.url());
                aMenu.addItem(mi);
                if (headlineStatusCount > 0 && (headlineStatusCount == (i + 1)) && (headlineCount > headlineStatusCount)) {   
                    statusMsg = "[" + (headlineCount - headlineStatusCount) + " old item" + ((headlineCount - headlineStatusCount) > 1 ? "s]" : "]");
                    mi = new NSMenuItem(statusMsg, null, "");
                    mi.setEnabled(false);
                    aMenu.addItem(mi);
                }
            }
        }
        currentMenu = aMenu;
        _stuff.addObject(currentMenu); // prevent from being dealloc'ed
    }

    public void retrieveHeadlines() {
        // synchronized on headlines, to prevent concurrent modification exceptions
        synchronized (headlines) {

            NSImage img = null;
            zapMenuStuff();

            // clone them... we'll use these later for matching against
            Vector oldHeadlines = currentHeadlines();

            try {
            SlashDockActivityLog.getInstance().addActionToLog("Preparing to fetch headlines from " + currentConfiguration().name());

            // dump all the headlines, we'll repopulate them while we're walking the slashdot XML
            SlashDockHeadline oldHeadline = null;
            if (headlines.size() > 0) {
                oldHeadline = (SlashDockHeadline)headlines.elementAt(0);
                if (debug) System.out.println("com.evberia.SlashDock: getHeadlines() oldHeadline = " + oldHeadline);
                headlines.removeAllElements();
            }
            
            // set the oldFirstHeadline, this lets us detect unread first headlines
            if (oldFirstHeadline == null && headlineTitles != null && headlineTitles.size() >= 1)
                oldFirstHeadline = (String)headlineTitles.elementAt(0);

            // get all the objects
            this.getHeadlineObjects();

            if (debug) System.out.println("com.evberia.SlashDock: getHeadlines() done scanning: oldFirstHeadline=" + oldFirstHeadline);
                
            if (headlines.size() > 0) {
                SlashDockHeadline newHeadline = (SlashDockHeadline)headlines.elementAt(0);

                // see how many are new, and set that to our statuscount
                int oldHeadlineStatusCount = headlineStatusCount; // save
                headlineStatusCount = 0; // zero it out
                for (int i = 0; i < headlines.size(); i++) {
                    String currentFirstHeadline = ((SlashDockHeadline)headlines.elementAt(i)).title();
                    if (currentFirstHeadline.equals(oldFirstHeadline) && oldFirstHeadline != null) {
                        // if we're already at 0 when this hits, we restore the old
                        // this prevents the headlineStatusCount from getting zeroed out
                        // if the oldFirstHeadline gets set, but it hasn't appeared on the front page in the current view
                        if (headlineStatusCount == 0)
                            headlineStatusCount = oldHeadlineStatusCount;
                        break;
                    }
                    else {
                        if (!currentFirstHeadline.equals(oldFirstHeadline) || oldFirstHeadline == null) {
                            System.out.println("com.evberia.SlashDock: looks new: " + currentFirstHeadline);
                            headlineStatusCount += 1;
                            System.out.println("com.evberia.SlashDock: headlinestatuscount = " + headlineStatusCount);
                        }
                    }
                }
                if (debug) System.out.println("com.evberia.SlashDock: getHeadlines() newFirstHeadline = " + newHeadline);

                // if it's not the same object, or it's a new object, rebuild the headlines
                if (oldHeadline == null || !oldHeadline.title().equals(newHeadline.title())) {
                    if (debug) System.out.println("com.evberia.SlashDock: getHeadlines() rebuilding headlines array");
                    // the menu itself gets rebuilt on demand, on the fly
                    img = newHeadline.topicImage();
                    updateTime = new NSGregorianDate();
                }
                else {
                    if (debug) System.out.println("com.evberia.SlashDock: getHeadlines() NOT rebuilding headlines array, data unchanged.");
                }
            }
            else {
                if (debug) System.out.println("com.evberia.SlashDock: getHeadlines() no headlines!??!?!.");
                // restore our old headlines in this case, so we don't loose track of them...
                for (Iterator iterator = oldHeadlines.iterator(); iterator.hasNext(); )
                    addHeadlineToHeadlines((SlashDockHeadline)iterator.next());
            }
            SlashDockActivityLog.getInstance().addActionToLog(currentConfiguration().name() + " fetched " + headlines.size() + " headlines");
            }
            catch (Exception e) {
                if (debug) System.out.println("com.evberia.SlashDock: exception caught getting xml for " + headlineSiteName() + ": " + e.getMessage());
                if (debug) e.printStackTrace();
                SlashDockActivityLog.getInstance().addActionToLog(currentConfiguration().name() + " error fetching headlines");
                // restore our old headlines in this case too, so we don't lose track of them...
                headlines.removeAllElements();
                headlines.addAll(oldHeadlines);
            }
            finally {
                try {
                    updateCompleted(img);
                    if (debug) System.out.println("com.evberia.SlashDock: getHeadlines() finished");
                }
                catch (Throwable t) {
                    System.out.println("com.evberia.SlashDock: exception caught in retrieveHeadliens() cleanup for " + headlineSiteName() + ": " + t.getMessage());
                    t.printStackTrace();
                }
            }
        }
     }

}
