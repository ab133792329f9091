/*
 * Keeps the dock icon, dock menu and activity log in step with background headline fetches, and
 * acts as the application delegate. awakeFromNib wires this object into the dock menu manager and
 * the prefs controller, loads the prefs NIB, reads the debug and proxy settings, checks a remote
 * version plist, starts the activity log and initializes the sites, in that order. Sites report
 * the start and end of each update: busyCount rises and falls, and each finished update may queue
 * a site image. Two repeating timers read busyCount, shouldFlash, updatedImageArray and
 * dockIconIsStandard to animate the icon. Opening the dock menu clears the queued images and stops
 * the flashing.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSScriptCommand;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

import java.security.Security;

public class SlashDockController extends NSObject 
{
    public static final String VERSION = "2.6";
    private static final String HELP_URL = "http://www.sample-vendor.example/slashdock/gettingStarted.html";
    private static final String FORUM_URL = "http://www.sample-vendor.example/smf/index.php";
    /**
     * Copied from the preferences in awakeFromNib; it only decides whether diagnostics go to the
     * console.
     */
    boolean debug = false;
    /**
     * Set when a finished update reports an image; cleared when the dock menu opens or the app
     * terminates.
     */
    boolean shouldFlash = false;
    /**
     * Tracks whether the standard image is showing, so each flash tick knows which image to swap
     * in next.
     */
    boolean dockIconIsStandard = true;
    boolean timersReleased = false;

    protected String newVersionDownloadUrl = null;
    protected String newVersionNumber = null;
    /**
     * Holds clones of the images reported by finished updates; flashDockIcon cycles through them
     * until the dock menu clears them.
     */
    protected NSMutableArray updatedImageArray = new NSMutableArray();
    /**
     * -1 means no queued image has been shown yet, so the first flash tick moves to index 0.
     */
    protected int imageArrayIndex = -1;
    protected NSImage standardImage = null;
    protected NSImage busy1 = null;
    protected NSImage busy2 = null;
    protected NSImage busy3 = null;
    /**
     * Cycles through 0..3 and maps to busy1, busy2, busy3 and busy2 again, so the busy animation
     * swings back and forth.
     */
    protected int busyImageInt = 1;
    /**
     * Number of site updates in progress; while above zero, the busy animation takes over from the
     * flash animation.
     */
    protected int busyCount = 0;
    protected NSTimer flashTimer = null;
    protected NSTimer busyTimer = null;
	

	protected NSMenu slashMenu;
    protected NSPanel activityViewer;
    public NSTextView activityTable;
    
    /**
     * Text waiting to be shown; null means nothing is pending, and the next append seeds it from
     * the view's current text.
     */
    private StringBuffer activityLogBuffer = null;
    
    /**
     * The prefs NIB is loaded before the debug flag and proxy credentials are read from it. The
     * version check is a blocking HTTP request and runs before the activity log is set up.
     */
    public void awakeFromNib() 
    {
        DockMenuManager.getInstance().setController(this);

		SlashDockPrefsController prefsController = SlashDockPrefsController.getInstance();
        prefsController.setParent(this);
		NSApplication.loadNibNamed("SlashPrefs", prefsController);
        
        debug = prefsController.debugEnabled();
        
        if (debug) {
            System.out.println("com.evberia.SlashDock: slashdock initializing");
        }
        
        HTTPAvatar.setProxyAuthentication(prefsController.proxyUsername(),prefsController.proxyPassword());
        
        checkForNewVersion();
        
        SlashDockActivityLog.initWithController(this);
        SlashDockActivityLog.getInstance().addActionToLog("SlashDock Started");
        
   		// Sites are initialized only after the activity log exists.
   		prefsController.initializeSites();
        
        // Makes this object the one that receives the dock menu, launch and terminate callbacks
        // defined below.
        NSApplication.sharedApplication().setDelegate(this);
    }
    
    public String newVersionDownloadUrl() {
        return newVersionDownloadUrl;
    }
    
    public String newVersionNumber() {
        return newVersionNumber;
    }
    
    /**
     * Fetches a plist and reads "version" from it. newVersionNumber is set whenever the plist
     * parses, but the download URL is set only when the version differs from VERSION: a remote
     * "2.6" leaves it null, while "2.7" stores downloadUrl. Any exception is printed to the
     * console and leaves both fields unchanged.
     */
    public void checkForNewVersion() 
	{
        try {
            String responseString = null;
            HTTPAvatar httpAvatar = HTTPAvatar.createWithURL("http://www.sample-vendor.example/config/slashdock.version");
            httpAvatar.get();
            responseString = httpAvatar.response();
            if (responseString != null) {
               NSDictionary dict = (NSDictionary)
                    NSPropertyListSerialization.propertyListFromString(responseString);
               if (dict != null) {
                    newVersionNumber = (String)dict.objectForKey("version");
                    if (! VERSION.equals(newVersionNumber)) {
                        newVersionDownloadUrl = (String)dict.objectForKey("downloadUrl");
                    }
               }
            }

        } catch (Exception e) {
            System.out.println("com.evberia.SlashDock: Exception checking for update: " 
                            + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * If no newer version was found, newVersionDownloadUrl is null, the URL constructor throws,
     * and the failure is only printed.
     */
    public void downloadNewVersion(Object sender) {
        try {
            java.net.URL url = new java.net.URL(newVersionDownloadUrl);
            NSWorkspace.sharedWorkspace().openURL(url);
        } catch (Exception e) {
            System.out.println("com.evberia.SlashDock: exception downloading new version: "
                                +e.getMessage());
        }
    }
    
    /**
     * Replaces the view's text with the buffered text, then scrolls to its end. Resetting the
     * buffer to null makes the next append re-read the view.
     */
    public void flushActivityLogToWindow() {
        if (activityLogBuffer != null) {
            activityTable.setString(activityLogBuffer.toString());
            NSRange nsRange = new NSRange(activityTable.string().length(),0);
            activityTable.scrollRangeToVisible(nsRange);
            activityTable.didChangeText();
            activityLogBuffer = null;
        }
    }

    /**
     * The buffer starts as a copy of the text already in the view, so the flush does not drop
     * earlier entries. A newline goes only between entries, never before the first.
     */
    public void appendToActivityLog( String text) {
       if ( activityLogBuffer == null) {
           activityLogBuffer = new StringBuffer(activityTable.string());
       }
       if (activityLogBuffer.length() > 0) activityLogBuffer.append("\n");
       activityLogBuffer.append(text);
    }

    /**
     * Runs every 0.5 seconds once launching finishes. While updates are in progress it steps the
     * busy frames: starting from busyImageInt 1, ticks show busy2, busy3, busy2, then 4 % 4 = 0
     * gives busy1. When idle, it restores the standard icon only if flashing is disabled;
     * otherwise it leaves the icon to flashDockIcon.
     */
    public synchronized void flashBusyDockIcon( NSTimer timer)
    {
    	// busyCount is read once per tick, so the whole tick acts on one count even if an update
    	// starts or finishes meanwhile.
    	Integer lockObject = new Integer(busyCount);
    	synchronized (lockObject)
    	{
    		if (lockObject.intValue() > 0)
    		{
    			busyImageInt = busyImageInt % 4;
    			if (busyImageInt == 0)
    			{
    				updateDockIcon(busy1);
    			}
    			else if (busyImageInt == 1 || busyImageInt == 3)
    			{
    				updateDockIcon(busy2);
    			}
    			else if (busyImageInt == 2)
    			{
    				updateDockIcon(busy3);
    			}
    			busyImageInt++;
    			dockIconIsStandard = false;
    		}
    		else if (!dockIconIsStandard)
    		{
    			if (SlashDockPrefsController.getInstance().disableFlashIcon())
    	        {
    				updateDockIcon(standardImage);
    	            dockIconIsStandard = true;
    	        }
    		}
		}
    }
    
    /**
     * Runs every 3 seconds while the flash timer is enabled, and acts only when no update is in
     * progress. When flashing is wanted, it alternates between the next queued image and the
     * standard one. With two queued images and index -1, the ticks show image 0, standard, image
     * 1, standard, then image 0 again. If flashing is disabled in the preferences, or there is
     * nothing to flash, it shows the standard icon.
     */
    public synchronized void flashDockIcon(NSTimer timer)
    {
    	Integer lockObject = new Integer(busyCount);
    	synchronized (lockObject)
    	{
    		if (lockObject.intValue() <= 0)
    		{
    			if (SlashDockPrefsController.getInstance().disableFlashIcon())
    			{
    				updateDockIcon(standardImage);
    				dockIconIsStandard = true;
    			}
    			else if (shouldFlash)
    			{
    				if (dockIconIsStandard)
    				{
    					if (updatedImageArray != null && (updatedImageArray.count() > imageArrayIndex))
    					{
    						imageArrayIndex =
                                 (imageArrayIndex + 1) % (updatedImageArray.count());
    						updateDockIcon((NSImage)updatedImageArray.objectAtIndex(imageArrayIndex));
    						dockIconIsStandard = false;
    					}
    				}
    				else
    				{
    					updateDockIcon(standardImage);
    					dockIconIsStandard = true;
    				}
    			}
    			else
    			{
    				updateDockIcon(standardImage);
                    dockIconIsStandard = true;
    			}
    		}
    	}
    }

    /**
     * The application gets a clone, so later changes to the application icon cannot reach the
     * stored image. A null image is ignored, and any exception is only printed.
     */
    public void updateDockIcon(NSImage image)
    {
        try {
            if (image != null) {
                NSApplication.sharedApplication().setApplicationIconImage((NSImage)image.clone());
            }
        } catch (Exception e) {
            System.out.println("com.evberia.SlashDock: exception caught in updateDockIcon: "
                                + e.getMessage());
        }
    }

    /**
     * Each call must be matched by one registerSiteHeadlinesUpdateFinished call, or busyCount
     * stays above zero and the busy animation never stops.
     */
    public synchronized void registerSiteHeadlinesUpdateStarted(AbstractSite site)
    {
    	busyCount = busyCount + 1;
    	if (debug) {
    	    System.out.println("com.evberia.SlashDock: busyCount incremented to " + busyCount);
    	}
    }
    
    /**
     * After decrementing, it queues a clone of the site's image and turns flashing on. If cloning
     * fails, flashing is still turned on but nothing is queued. The site's dock menu entry is
     * refreshed last.
     */
    public synchronized void registerSiteHeadlinesUpdateFinished(AbstractSite site,NSImage sitesImage)
    {
        busyCount = busyCount - 1;
        if (debug) {
            System.out.println("com.evberia.SlashDock: busyCount decremented to " + busyCount);
        }
        if (sitesImage != null) {
            try {
                updatedImageArray.addObject((NSImage) sitesImage.clone());
                shouldFlash = true;
            } catch (CloneNotSupportedException e) {
            	if (debug) {
            	    System.out.println("com.evberia.SlashDock: clone of NSImage not supported!");
            	}
                shouldFlash = true;
            }
        }
        if (debug) {
            System.out.println("com.evberia.SlashDock: registerSiteHeadlinesUpdateFinished() going to call DockMenuManager.updateMenuForSite()");
        }
        DockMenuManager.getInstance().updateMenuForSite(site);
        if (debug) {
            System.out.println("com.evberia.SlashDock: registerSiteHeadlinesUpdateFinished() finished DockMenuManager.updateMenuForSite()");
        }
    }
    
    public void showPreferences(Object sender) {
		SlashDockPrefsController prefsController = SlashDockPrefsController.getInstance();
        prefsController.bringPanelToFront();
    }
    
    public void showActivityViewer(Object sender) {
        activityViewer.makeKeyAndOrderFront(this);
    }
        
    public void showHelp(Object sender) {
        try {
            java.net.URL url = new java.net.URL(HELP_URL);
            NSWorkspace.sharedWorkspace().openURL(url);
        } catch (Exception e) {
            System.out.println("com.evberia.SlashDock: exception lauching help: "
                                +e.getMessage());
        }
    }
    
    public void showForums(Object sender) {
        try {
            java.net.URL url = new java.net.URL(FORUM_URL);
            NSWorkspace.sharedWorkspace().openURL(url);
        } catch (Exception e) {
            System.out.println("com.evberia.SlashDock: exception lauching forums: "
                                +e.getMessage());
        }
    }
    
    public void viewDigest(Object sender) {
        DockMenuManager.getInstance().showDigest(sender); 
    }
    
    public void updateAll(Object sender) {
        DockMenuManager.getInstance().updateAll(sender);
    }
    
    /**
     * Opening the dock menu stops the flashing and empties the image queue. Marking the icon as
     * not standard makes the next timer tick put the standard image back.
     */
    public NSMenu applicationDockMenu(NSApplication sender) {
    	shouldFlash = false;
        updatedImageArray.removeAllObjects();
        imageArrayIndex = -1;
        dockIconIsStandard = false;
        NSMenu theMenu = DockMenuManager.getInstance().slashMenu();
        return theMenu;
    }
    
    /**
     * Stops the flashing and puts the standard icon back before the application exits.
     */
    public void applicationWillTerminate(NSNotification notification)
    {
    	shouldFlash = false;
        updateDockIcon(standardImage);
    }
    
    /**
     * Registers an SSL URL protocol handler and security provider, loads the standard and busy
     * images from the bundle, and shows the standard icon. The flash timer starts only when
     * flashing is enabled in the preferences, but the busy timer is always started. Both timers
     * are added to the current run loop's default mode.
     */
    public void applicationDidFinishLaunching(NSNotification notification) {
        System.setProperty("java.protocol.handler.packages", "com.sun.net.ssl.internal.www.protocol");
        Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
        
        String standardPath = NSBundle.mainBundle().pathForResource("SlashDock","tiff");
        standardImage = new NSImage(standardPath,false);
        updateDockIcon(standardImage);

        busy1 = new NSImage(NSBundle.mainBundle().pathForResource("SlashDock1","tiff"),false);
        busy2 = new NSImage(NSBundle.mainBundle().pathForResource("SlashDock2","tiff"),false);
        busy3 = new NSImage(NSBundle.mainBundle().pathForResource("SlashDock3","tiff"),false);

        if (!SlashDockPrefsController.getInstance().disableFlashIcon())
        {
	        enableFlashTimer(true);
        }

		busyTimer = new NSTimer(0.5, this, new NSSelector("flashBusyDockIcon",
					new Class[] { NSTimer.class }), null, true); 
		NSRunLoop.currentRunLoop().addTimerForMode(busyTimer, NSRunLoop.DefaultRunLoopMode);
    }
    
    /**
     * true creates and schedules a new 3-second repeating timer that calls flashDockIcon; false
     * invalidates the one in flashTimer.
     */
    public void enableFlashTimer(boolean enable) {
        if (enable) {
			flashTimer = new NSTimer(3.0, this, new NSSelector("flashDockIcon",
						new Class[] { NSTimer.class }), null, true);
			NSRunLoop.currentRunLoop().addTimerForMode(flashTimer, NSRunLoop.DefaultRunLoopMode);
        }
        else {
            flashTimer.invalidate();
        }
    }
    
    /**
     * Handles the script command by returning null without doing anything.
     */
    public NSObject handleUpdateHeadlinesAS(NSScriptCommand c) {
        return null;
    }
}
