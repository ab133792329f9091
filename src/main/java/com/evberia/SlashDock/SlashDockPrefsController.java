package com.evberia.SlashDock;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTabViewItem;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSEnumerator;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
* SlashDockPrefsController.java - Controller for the nib which contains the preferences GUI.
**/

// This class represents the the controller for the preferences dialog
public class SlashDockPrefsController extends NSObject {

  private final static String SITE_TAB = "sites";
  private final static String GENERAL_TAB = "general";
  private final static String DEFAULTS_ID = "com.evberia.SlashDock";
  private final static String SLASH_DOCK_PBOARD_TYPE = "SlashDockPBoard";
  private static SlashDockPrefsController _instance = new SlashDockPrefsController();
  private static boolean _initialized = false;
  
  protected SlashDockController parent = null;
  protected Vector slashSites = null, ebaySites = null;
  protected VersionTrackerSite versionTrackerSite = null;
  
  NSMutableArray editedSiteConfigurations = null;
  
  NSPanel panel;                               // Preferences dialog window
  
  // General Tab
  NSButton autoUpdateCheckbox;              // check box for activating / deactivating auto update
  NSButton flashingIconCheckbox;             // check box for activating / deactivating the flashing
  NSButton displayUpdateTimeCheckbox;       // checkbox for displaying the last slashdot update timestamp in the menu or not
  NSButton displayAuthorCheckbox;
  NSButton headlineStatusIndicatorCheckbox = new NSButton();   // checkbox for headline status indicators
  
  NSTextField timeoutTextField;           // text field for editing the timeout interval
  NSTextField maxTitleTextField;       // text field for specifying the max headline length in the main menu
  NSTextField maxTitleLabel;           // label for the max headline length field
  NSTextField newUrlTextField;       // text field for entering a URL of a new site
  NSTextField ebayIdTextField;
  NSTextField versionTrackerTextField;
  
  // Sites Tab View
  NSTabView prefTabs;
  NSTextField urlLabel;                       // Text to connect to URL box
  
  NSButton addButton;                       // Button to add a new site node
  NSButton addDefaultButton;
  NSButton deleteButton;                       // button used to delete a site
  NSButton saveButton;                      // Button to save the site configuration
  NSTableView siteTable;                       // Table view for site configuration
  NSTableColumn enabledColumn;
  Object lastColumnIdentifier = null;
  boolean sortDescending = false;
  protected Number tOriginalRow;
  
  /**
  * Standard constructor
  **/
  private SlashDockPrefsController() {
  } //  constructor
  
  /**
  * Return true if the preferences object is initialized
  **/
  public boolean isInitialized() {
    return _initialized;
  } //  isInitialized
  
  /**
  * Return a single instance of this class - SlashDockPrefsController
  **/
  public synchronized static SlashDockPrefsController getInstance() {
    return _instance;
  } //  getInstance;
  
  /*
   * Create or return an array of duplicated configuration objects
   */
  private NSMutableArray editedSiteConfigurations() {
    // Built lazily from each live site's duplicate() result. The table, add, delete, sort and drag
    // actions all work on this array, and only saveSites writes it out.
    if (editedSiteConfigurations == null) {
      editedSiteConfigurations = new NSMutableArray();
      if (slashSites() != null) {
        for (int i=0; i < slashSites().size(); i++) {
          if (slashSites().get(i) instanceof AbstractSite) {
            AbstractSite site = (AbstractSite)slashSites().get(i);
            if (site != null) {
              editedSiteConfigurations.addObject(site.currentConfiguration().duplicate());
            }
          }
        }
      }
    }
    return editedSiteConfigurations;
  }

  /*
   * Returns the vector of configured sites
   */
   public Vector slashSites() {
     return slashSites;
   } // slashSites
   
  /*
   * Returns a hybrid vector of site and special (eBay, VersionTracker) site types
   */
   public Vector sites() {
     Vector result = new Vector();
     // showSpecialFirst decides whether the configured sites come before or after the eBay and
     // Version Tracker sites.
     if (showSpecialFirst() == false) {
       result.addAll(slashSites());
     }
     
    if ((ebayUserId() != null) && (ebayUserId().length() > 0)) {
      if (ebaySites == null) {
        // Each comma-separated ID becomes its own eBay site. Example: "a,b" gives two sites. The
        // list stays cached until setEbayId clears it.
        NSArray tArray = NSArray.componentsSeparatedByString(ebayUserId(), ",");
        if (tArray != null) {
          ebaySites = new Vector();
          String anId;
          for (int idx=0; idx < tArray.count(); idx++) {
            anId = (String)tArray.objectAtIndex(idx);
            SlashDockEbaySite site = new SlashDockEbaySite(new SlashDockEbaySiteConfiguration(anId), parent, debugEnabled(), disableUpdates());
            ebaySites.add(site);
          }
        }
      } 
    
      if (ebaySites != null) {
        for (int idx=0; idx < ebaySites.size(); idx++) {
          result.add(ebaySites.get(idx));
        }
      }
    }
     
    if (versionTrackerCount() > 0) {
      // Created once. Later count changes reach it through setVersionTrackerCount.
      if (versionTrackerSite == null)
        versionTrackerSite = new VersionTrackerSite(new VersionTrackerSiteConfiguration(versionTrackerCount()), parent, debugEnabled(), disableUpdates());
      result.add(versionTrackerSite);
    }
     
    if (showSpecialFirst() == true) {
      result.addAll(slashSites());
    }
     
    return result;
   } // sites
   
  /**
  *  Changes all configured sites to use the new configuration dictionaries
  **/
  private void initializeSitesWithConfigurations(NSArray newSiteConfigurations) { 
    Object newSite = null;
    NSMutableArray removedSites = null;
    NSMutableArray promotedChangedSites = new NSMutableArray(newSiteConfigurations);
    
    if (slashSites() == null) {
      slashSites = new Vector();
      removedSites = new NSMutableArray();
    } else {
      // The old sites are captured before the vector is cleared. Whatever is still in this array
      // after matching gets deactivated at the end.
      removedSites = MiscUtil.arrayFromVector(slashSites());
      slashSites().removeAllElements();
    }
      
    if (debugEnabled())
      System.out.println("com.evberia.SlashDock: newSiteConfigurations  contains " + promotedChangedSites.count() + " sites");

    // if the site does not exist in the old set add it
    if (promotedChangedSites.count() > 0) {

      // promote existing sites over default
      for (int ndx = promotedChangedSites.count() - 1; ndx >= 0; ndx--) {
        // Walking the new configurations backwards and inserting each at index 0 leaves slashSites
        // in the same order as the configurations. Example: A, B, C are inserted as C, then B
        // before it, then A, giving A, B, C. Removing index ndx is allowed because only lower
        // indices are still to be visited.
        boolean promoted = false;
        AbstractSiteConfiguration currentSite = (AbstractSiteConfiguration)promotedChangedSites.objectAtIndex(ndx);
        for (int rmndx = removedSites.count() - 1; rmndx >= 0; rmndx--) {
          if (removedSites.objectAtIndex(rmndx) instanceof SlashDockSite) {
            SlashDockSite toCheck = (SlashDockSite)removedSites.objectAtIndex(rmndx);
            // A live SlashDockSite whose headlineSiteName matches the configuration name, ignoring
            // case, is kept and updated rather than recreated. It is taken out of removedSites, so
            // it is reused at most once and is not deactivated below.
            if (currentSite.name().equalsIgnoreCase(toCheck.headlineSiteName())) {
              // promote old site configuration object to top of list
              // update configuration to new setting
              toCheck.updateWithSiteConfiguration((SlashDockSiteConfiguration)currentSite);        
              slashSites().add(0, toCheck);
              
              // remove site from old sites array
              promotedChangedSites.removeObjectAtIndex(ndx);
              removedSites.removeObjectAtIndex(rmndx);
              promoted = true;
              break;
            } // if toCheck & currentSite have the same name
          } // if object at rmndx is a SlashDockSite
        } // searching through removedSites
        
        // if we didn't manage to promote an existing site, start a new one
        if (promoted == false) {
          newSite = null;
          if (GoogleNewsConfiguration.isGoogleGroup(currentSite.name()) == true) {
            newSite = new GoogleNewsGroup(currentSite, parent, debugEnabled(), disableUpdates());
          } else {
            newSite = new SlashDockSite(currentSite, parent, debugEnabled(), disableUpdates());
          }
          if (newSite != null) {
            slashSites().add(0, newSite);
          }
        }
      } // for all remaining newSiteConfigurations
    } // if newSiteConfigurations has members

    // All of the sites that get here need to be removed
    for (int ndx = 0; ndx < removedSites.count(); ndx++) {
      // Sites left here matched no new configuration by name.
      if (removedSites.objectAtIndex(ndx) instanceof AbstractSite) {
        AbstractSite oldSite = (AbstractSite)removedSites.objectAtIndex(ndx);
        oldSite.deactivate();
        SlashDockActivityLog.getInstance().addActionToLog("Removing configuration for " + oldSite.currentConfiguration().name());
      }
    } // for each old site still in the old sites array

    // The menu is rebuilt once, after old sites are deactivated and the new list is in place.
    DockMenuManager.getInstance().updateMenuForAllSites();
  }  // initializeSitesWithConfigurations
  
  /**
  *  Loads the custom or default configuration and initializes all sites with it
  **/
  public void initializeSites() {
    NSMutableArray config = customConfig();
    // A custom file that exists but holds an empty array also falls back to the defaults.
    if ((config == null) || (config.count() == 0)) {
      if (debugEnabled()) {
        System.out.println("com.evberia.SlashDock: config dictionary is null.. using default");
      }
      SlashDockActivityLog.getInstance().addActionToLog("Loading default configuration");
      config = defaultConfig();

    } else {
      SlashDockActivityLog.getInstance().addActionToLog("Loading custom configuration");
    }
    NSMutableArray configs = new NSMutableArray();

    // load site configurations
    NSDictionary aConfig = null;
    AbstractSiteConfiguration aSite = null;
    boolean isGoogleSite;
    for (int ndx = 0; ndx < config.count(); ndx++) {
      aConfig = (NSDictionary)config.objectAtIndex(ndx);
      // The "name" entry alone decides between a Google News group and a regular site
      // configuration. Every configuration is kept, but only enabled ones are logged.
      isGoogleSite = GoogleNewsConfiguration.isGoogleGroup((String)aConfig.objectForKey("name"));
      
      aSite = null;
      if (isGoogleSite) {
        aSite = new GoogleNewsConfiguration(aConfig);
      } else {
        aSite = new SlashDockSiteConfiguration(aConfig);
      }
      if (aSite != null) {
        configs.addObject(aSite);
        if (aSite.enabled() == true)
          SlashDockActivityLog.getInstance().addActionToLog(aSite.name() + " configuration loaded");
      }
    }
    initializeSitesWithConfigurations(configs);
    
    // Load the ebay site
    if ((ebayUserId() != null) && (ebayUserId().length() > 0)) {
      if (ebaySites == null) {
        NSArray tArray = NSArray.componentsSeparatedByString(ebayUserId(), ",");
        if (tArray != null) {
          ebaySites = new Vector();
          String anId;
          for (int idx=0; idx < tArray.count(); idx++) {
            anId = (String)tArray.objectAtIndex(idx);
            SlashDockEbaySite site = new SlashDockEbaySite(new SlashDockEbaySiteConfiguration(anId), parent, debugEnabled(), disableUpdates());
            ebaySites.add(site);
          }
        }
      } 
    } 
  }  // initializeSites
  
  /**
  * Build the custom configuration from ~/Library/Preferences/SlashDock.config.plist
  **/
  public NSMutableArray customConfig() {
    NSArray tempArray = null;
    NSMutableArray combinedConfig = null;
    
    try {
      String fullPath = NSPathUtilities.stringByExpandingTildeInPath("~/Library/Preferences/SlashDock.config.plist");
      NSData tData = NSData.dataWithContentsOfMappedFile(new File(fullPath));
      // new String(byte[]) decodes with the platform default charset.
      String tString = new String(tData.bytes(0, tData.length()));
      tempArray = (NSArray) NSPropertyListSerialization.propertyListFromString(tString);
      
      if (tempArray != null) {
        combinedConfig = new NSMutableArray();
        combinedConfig.addObjectsFromArray(tempArray);
      }
    } catch (Exception e) {
      // Any failure, such as a missing file, unparsable text or a top-level value that is not an
      // array, leaves the result null, and initializeSites then falls back to the default
      // configuration.
      System.out.println("com.evberia.SlashDock: exception caught reading configuration file: " + e.getMessage());
    }

    return combinedConfig;
  } // customConfig
  
  /**
  * Build the Sponsor dictionary to include with the default configuration
  **/
  private NSDictionary sponsorConfigDictionary() {
    NSMutableDictionary outDict = new NSMutableDictionary();
    outDict.setObjectForKey("--- SlashDock Sponsors ---", "name");
    outDict.setObjectForKey("Support SlashDock by visiting our Sponsors", "headlineDescriptor");
    outDict.setObjectForKey("http://www.vendor.example/index.html", "headlineSiteUrl");
    outDict.setObjectForKey("http://www.vendor.example/config/slashdock-sponsors.xml", "headlineUrl");
    outDict.setObjectForKey(new Long(159200L), "fetchIntervalInSeconds");
    outDict.setObjectForKey("true", "enabled");
    
    return outDict;
  } // sponsorConfigDictionary
    
  /**
  * Build the default configuration from the SlashDock.config.plist
  **/
  public NSMutableArray defaultConfig() {
    String defaultFullPath = NSBundle.mainBundle().pathForResource("SlashDock.config", "plist");
    NSMutableArray defaultConfig = new NSMutableArray();
    
    // Unlike customConfig, failures here are not caught.
    NSData tData = NSData.dataWithContentsOfMappedFile(new File(defaultFullPath));
    String tString = new String(tData.bytes(0, tData.length()));
    NSArray tArray = (NSArray)NSPropertyListSerialization.propertyListFromString(tString);
    defaultConfig.addObjectsFromArray(tArray);
    // The sponsor entry is always appended after the bundled sites. As a result, addDefaultSites
    // also re-adds it when no entry has its headlineUrl.
    defaultConfig.addObject(sponsorConfigDictionary());
    
    return defaultConfig;
  } // defaultConfig
  
  /**
  * Retrieves the current objectForKey from our "com.evberia.SlashDock" backing preferences
  **/
  public Object appDefaultForKey(String key) {
    NSMutableDictionary prefs = new NSMutableDictionary(NSUserDefaults.standardUserDefaults().persistentDomainForName(DEFAULTS_ID));
    return prefs.objectForKey(key);
  } // appDefaultForKey
  
  /**
  * Sets the objectForKey in our "com.evberia.SlashDock" backing preferences
  **/
  public void setAppDefaultForKey(Object aValue, String aKey) {
    // Read-modify-write of the whole domain. synchronize is called after every single change.
    NSMutableDictionary prefs = new NSMutableDictionary(NSUserDefaults.standardUserDefaults().persistentDomainForName(DEFAULTS_ID));
    prefs.setObjectForKey(aValue, aKey);
    NSUserDefaults.standardUserDefaults().setPersistentDomainForName(prefs, DEFAULTS_ID);
    NSUserDefaults.standardUserDefaults().synchronize();
  } // setAppDefaultForKey
  
  /**
  * Retrieves the current objectForKey from our "com.evberia.SlashDock" backing preferences
  **/
  public boolean appDefaultBooleanForKey(String key) {
    String tValue;
    NSMutableDictionary prefs = new NSMutableDictionary(NSUserDefaults.standardUserDefaults().persistentDomainForName(DEFAULTS_ID));
    tValue = (String) prefs.objectForKey(key);
    
    // Booleans are stored as the strings "YES" and "NO". A missing key or any other string reads
    // as false, and a non-string value fails the cast above.
    return ("YES".equalsIgnoreCase(tValue));
  } // appDefaultBooleanForKey
  
  /**
  * Sets the boolean for key in our "com.evberia.SlashDock" backing preferences
  **/
  public void setAppDefaultBooleanForKey(boolean aValue, String aKey) {
    NSMutableDictionary prefs = new NSMutableDictionary(NSUserDefaults.standardUserDefaults().persistentDomainForName(DEFAULTS_ID));
    prefs.setObjectForKey((aValue == true ? "YES" : "NO"), aKey);
    NSUserDefaults.standardUserDefaults().setPersistentDomainForName(prefs, DEFAULTS_ID);
    NSUserDefaults.standardUserDefaults().synchronize();
  } // setAppDefaultBooleanForKey
  
  /*
   * Sets the parent instance
   */
  public void setParent(SlashDockController _parent) {
    parent = _parent;
  } // setParent
  
  
  /**
  * Will bring the panel associated with the controller to the front
  **/
  public void bringPanelToFront() {
    prefTabs.selectLastTabViewItem(this);
    panel.makeKeyAndOrderFront(this);
  } // bringPanelToFront
  
  /**
  * Localize all GUI objects
  **/
  public void localizeGUI() { } // LocalizeGUI
  
  /**
  * Enables the delete button whenever a there is a selection in the site table
  **/
  public void updateDeleteButtonStatus(NSNotification notification) 
  {
    NSTableView tableView = (NSTableView)notification.object();
    if(tableView.numberOfSelectedRows()>0)
      deleteButton.setEnabled(true);
    else
      deleteButton.setEnabled(false);
  } //  updateDeleteButtonStatus
  
  /**
  * Standard awake from nib method - updates the defaults GUI for the site configuration
  **/
  public void awakeFromNib() {
    // Registered with a null object, so selection changes in any table view reach
    // updateDeleteButtonStatus.
    NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("updateDeleteButtonStatus", new Class[] { NSNotification.class }), "NSTableViewSelectionDidChangeNotification", null);
    
    // The disable* keys are inverted onto their checkboxes. With no stored value, auto update,
    // flashing and headline markers start checked, while update time and author start unchecked.
    if (appDefaultBooleanForKey("disableUpdates"))
      autoUpdateCheckbox.setState(NSCell.OffState);
    else 
      autoUpdateCheckbox.setState(NSCell.OnState);
    
    if (appDefaultBooleanForKey("disableFlashIcon"))
      flashingIconCheckbox.setState(NSCell.OffState);
    else 
      flashingIconCheckbox.setState(NSCell.OnState);
    
    if (appDefaultBooleanForKey("displayUpdateTime"))
      displayUpdateTimeCheckbox.setState(NSCell.OnState);
    else 
      displayUpdateTimeCheckbox.setState(NSCell.OffState);
    
    if (appDefaultBooleanForKey("displayAuthor"))
      displayAuthorCheckbox.setState(NSCell.OnState);
    else 
      displayAuthorCheckbox.setState(NSCell.OffState);
    
    if (appDefaultBooleanForKey("disableHeadlineMarkers"))
      headlineStatusIndicatorCheckbox.setState(NSCell.OffState);
    else 
      headlineStatusIndicatorCheckbox.setState(NSCell.OnState);
    
    Object temp = appDefaultForKey("timeoutLength");
    if (temp != null)
      timeoutTextField.setObjectValue(temp);
    else 
      timeoutTextField.setObjectValue(new Integer(HTTPAvatar.DEFAULT_TIMEOUT));
    // The timeout is pushed to HTTPAvatar only after the field is filled, because timeoutLength
    // reads the field.
    HTTPAvatar.setDefaultTimeout(timeoutLength());

    temp = appDefaultForKey("maxTitleLength");
    if (temp != null)
      maxTitleTextField.setObjectValue(temp);
    else 
      maxTitleTextField.setObjectValue(new Integer(999));
      
    temp = appDefaultForKey("ebayId");
    if (temp != null)
      ebayIdTextField.setObjectValue(temp);
    
    temp = appDefaultForKey("versionTrackerCount");
    if (temp != null)
      versionTrackerTextField.setObjectValue(temp);
    
    NSArray types = new NSArray(new Object[] {SLASH_DOCK_PBOARD_TYPE, "NSStringPboardType"});
    siteTable.registerForDraggedTypes(types);
    siteTable.setDataSource(this);
    siteTable.setDelegate(this);
    NSButtonCell cell = new NSButtonCell();
    cell.setButtonType(NSButtonCell.SwitchButton);
    cell.setTitle("");
    cell.setAlternateTitle("");
    cell.setBordered(false);
    cell.setImagePosition(1);
    cell.setEditable(true);
    cell.setControlSize(NSCell.SmallControlSize);
    enabledColumn.setEditable(false);
    enabledColumn.setDataCell(cell);
    
    // Set last, so isInitialized reports true only after all controls have been filled.
    _initialized = true;
  }
  
  /** 
  * Returns the stored HTTP Proxy username
  **/
  public String proxyUsername() {
    Object temp = appDefaultForKey("authName");
    if (temp != null)
      return (String)temp;
    else
      return null;
  } // proxyUsername
  
  /** 
  * Returns the stored HTTP Proxy passsword
  **/
  public String proxyPassword() {
    Object temp = appDefaultForKey("authPass");
    if (temp != null)
      return (String)temp;
    else
      return null;
  } // proxyPassword
  
  /** 
  * Returns the stored auctions eBay User ID
  **/
  public String ebayUserId() {
    Object temp = appDefaultForKey("ebayId");
    if (temp != null)
      return (String)temp;
    else
      return null;
  } // eBayUserId
  
  /**
  * if set to true then show the external sites at the top
  */
  public boolean showSpecialFirst() {
    return appDefaultBooleanForKey("showSpecialFirst");
  } // showSpecialFirst
  
  /**
  * if set to true i'll write debug results to system.out
  */
  public boolean debugEnabled() {
    return appDefaultBooleanForKey("debugEnabled");
  } // debugEnabled
  
  /**
  * Return true if the enable flashing status is set to false
  **/
  public boolean disableFlashIcon() {
    // These getters read the checkboxes, not the stored defaults, so they reflect saved values
    // only once awakeFromNib has run.
    return (flashingIconCheckbox.state() == NSCell.OffState);
  } // disableFlashIcon
  
  /**
  * Return true if the enable auto update status is set to false
  **/
  public boolean disableUpdates() {
    return (autoUpdateCheckbox.state() == NSCell.OffState);
  } // disbleUpdates
  
  /**
  * Return true if the headline status indicator checkbox is off
  **/
  public boolean disableHeadlineMarkers() {
    return (headlineStatusIndicatorCheckbox.state() == NSCell.OffState);
  } // disableHeadlineMarkers
  
  /**
  * Return true if the display last update time status is set to true
  **/
  public boolean displayLastUpdateTime() {
    return (displayUpdateTimeCheckbox.state() == NSCell.OnState);
  } // displayLastUpdateTime
  
  /**
  * Return true if the display author status is set to true
  **/
  public boolean displayAuthor() {
    return (displayAuthorCheckbox.state() == NSCell.OnState);
  } // displayAuthor
  
  /**
  * Return maximum length before a headline is truncated
  **/
  public int maxTitleLength() {
    return maxTitleTextField.intValue();
  } // maxTitleLength
  
  /**
  * Return Version Tracker fetch count
  **/
  public int versionTrackerCount() {
    return versionTrackerTextField.intValue();
  } // versionTrackerCount
  
  /**
  * Return maximum time to wait for HTTP data
  **/
  public int timeoutLength() {
    return timeoutTextField.intValue();
  } // timeoutLength
 
  /**
  * Set the ebay site id
  **/
  public void setEbayId(NSTextField sender) {
    setAppDefaultForKey(sender.stringValue(), "ebayId");
    // Clearing the cache makes sites() rebuild the eBay sites from the new comma-separated list.
    ebaySites = null;
    DockMenuManager.getInstance().updateMenuForAllSites();
  } // setEbayId
  
  /**
  * Set the Version Tracker feed count
  **/
  public void setVersionTrackerCount(NSTextField sender) {
    setAppDefaultForKey(new Integer(sender.intValue()), "versionTrackerCount");
    if (versionTrackerSite != null) {
      ((VersionTrackerSiteConfiguration)versionTrackerSite.currentConfiguration()).setHeadlineCount(sender.intValue());
      versionTrackerSite.updateNow(null);
    }
    DockMenuManager.getInstance().updateMenuForAllSites();
  } // setVersionTrackerCount
  
  /**
  * Set the maximum headline length
  **/
  public void setMaxTitleLength(NSTextField sender) {
    setAppDefaultForKey(new Integer(sender.intValue()), "maxTitleLength");
    DockMenuManager.getInstance().updateMenuForAllSites();
  } // setMaxTitleLength
  
  /**
  * Set the HTTP timeout length
  **/
  public void setTimeoutLength(NSTextField sender) {
    setAppDefaultForKey(new Integer(sender.intValue()), "timeoutLength");
    HTTPAvatar.setDefaultTimeout(timeoutLength());
  } // setTimeoutLegth
  
  /**
  * Enables and disables the automatic update functions of Slashdock - sets the "disableUpdates" in the backing store
  **/
  public void enableAutoUpdate(NSButton sender) 
  {
    // The new checkbox state is stored first. togglePaused then flips every site, so each site's
    // pause state must match the previous checkbox state.
    setAppDefaultBooleanForKey(disableUpdates(), "disableUpdates");
    int ndx = 0;

    Vector allSites = sites();
    for (ndx = 0; ndx < allSites.size(); ndx++) {
      AbstractSite currentSite = (AbstractSite)allSites.get(ndx);
      currentSite.togglePaused();
    }
    
    if (disableUpdates())
      SlashDockActivityLog.getInstance().addActionToLog("Disabling Auto Update");
    else
      SlashDockActivityLog.getInstance().addActionToLog("Enabling Auto Update");
      
  } //  enableAutoUpdate
  
  /**
  * Enables and disables the flashing icon functions of Slashdock - sets the "disableFlashIcon" in the backing store
  **/
  public void enableFlashingIcon(NSButton sender) 
  {
    setAppDefaultBooleanForKey(disableFlashIcon(), "disableFlashIcon");
    // parent must have been set through setParent before this action fires.
    parent.enableFlashTimer(!disableFlashIcon());
  } //  enableFlashingIcon
  
  /**
  * Enables and disables the headline status indicators of Slashdock - sets the "disableHeadlineMarkers" in the backing store
  **/
  public void enableHeadlineStatusIndicator(NSButton sender) 
  {
    setAppDefaultBooleanForKey(disableHeadlineMarkers(), "disableHeadlineMarkers");
    DockMenuManager.getInstance().updateMenuForAllSites();
  } //  enableHeadlineStatusIndicator
  
  /**
  * Enables and disables the showing of the " Last Update: hh:mmAM" menu item string - sets the "displayUpdateTime" in the backing store
  **/
  public void enableLastUpdateTime(NSButton sender) 
  {
    setAppDefaultBooleanForKey(displayLastUpdateTime(), "displayUpdateTime");    
    DockMenuManager.getInstance().updateMenuForAllSites();
  } //  enableLastUpdateTime
  
  /**
  * Enables and disables the showing of the author - sets the "displayAuthor" in the backing store
  **/
  public void enableAuthor(NSButton sender) 
  {
    setAppDefaultBooleanForKey(displayAuthor(), "displayAuthor");    
    DockMenuManager.getInstance().updateMenuForAllSites();
  } //  enableAuthor
  
  
  /** 
  * Adds a new site configuration for the given URL at the given table row
  **/
  public void addNewSiteWithUrl(String aUrl, int row) {
    AbstractSiteConfiguration newSiteConfig = null;
    
    // The feed is fetched only to prefill name, link and description. Any exception, or a document
    // that is not RSS 0.9 or 1.0, falls through to the bare configuration below.
    if ((aUrl != null) && (aUrl.trim().length() > 0)) {
      try {
        Hashtable hash = new Hashtable();
        hash.put("user-agent", "Mozilla");
        HTTPAvatar avatar = HTTPAvatar.createWithURL(aUrl);
        avatar.setRequestPropertiesWithDictionary(hash);
        avatar.connection().setUseCaches(true);
        avatar.get();
        String resp = avatar.response();
        boolean foundAll = false;
        if (resp != null) {
          resp = avatar.responseWithEncoding(HTMLSite.encodingForResponse(resp));
          
          if (resp != null) {
            int format = HTMLSite.siteFormatForDocument(resp);
            if ((format == HTMLSite.RSS_09_FORMAT) || (format == HTMLSite.RSS_10_FORMAT)) {
              SPScanner scanner = new SPScanner(resp);
              String siteName = null;
              String siteHomeUrl = null;
              String siteDesc = null;
              // Stops at the first channel that has both a title and a link. The description may
              // stay null.
              while ((scanner.isAtEnd() == false) && (foundAll == false)) {
                scanner.scanUpToString("<channel>");
                siteName = scanner.scanContentsOfTagIntoString("<title>", "</title>");
                if (siteName == null)
                  continue;
                
                // Grab the stuff we need inside if
                siteHomeUrl = scanner.scanContentsOfTagIntoString("<link>", "</link>");
                if (siteHomeUrl == null)
                  continue;
                siteDesc = scanner.scanContentsOfTagIntoString("<description>", "</description>");
  
                foundAll = true;
              }
              if (foundAll) {
                NSMutableDictionary tempDict = new NSMutableDictionary();
                tempDict.setObjectForKey(siteName, "name");
                tempDict.setObjectForKey(siteDesc, "headlineDescriptor");
                tempDict.setObjectForKey(siteHomeUrl, "headlineSiteUrl");
                tempDict.setObjectForKey(aUrl, "headlineUrl");
                tempDict.setObjectForKey(new Long(AbstractSiteConfiguration.DEFAULT_INTERVAL), "fetchIntervalInSeconds");
                tempDict.setObjectForKey("true", "enabled");
                newSiteConfig = new SlashDockSiteConfiguration(tempDict);
              }
            } // if RSS format
          }
        }
      } catch (Exception e) {
        System.out.println("com.evberia.SlashDock: Exception adding site " + aUrl + ": " + e.getMessage());
      }
    }
    
    if (newSiteConfig == null) {
      // Without feed details, a "group:" prefix selects a Google News configuration. Anything else
      // becomes a configuration holding only the URL.
      if (aUrl.startsWith("group:")) {
        newSiteConfig = new GoogleNewsConfiguration(aUrl);
      } else {
        newSiteConfig = new SlashDockSiteConfiguration();
        newSiteConfig.setHeadlineUrl(aUrl);
      }
    }
    // map the displayed row to the stored index when shown in reverse order
    editedSiteConfigurations().insertObjectAtIndex(newSiteConfig, sortDescending ? editedSiteConfigurations().count() - row : row);
    // The insert above counts from the end in descending view, and an insertion point may equal
    // the count, hence count - row rather than count - 1 - row. Example: with 5 stored entries, a
    // drop at displayed row 0 inserts at stored index 5, the end, which is shown first.
    newUrlTextField.setStringValue("");
    siteTable.selectRow(row, false);
    siteTable.noteNumberOfRowsChanged();
  } // addNewSiteWithUrl
  
  /** 
  * Adds a new site configuration for the entered URL at the end of the table
  **/
  public void addNewSite(NSButton sender) {
    addNewSiteWithUrl(newUrlTextField.stringValue(), editedSiteConfigurations().count());
  } // addNewSite
  
  /** 
  * Adds the default site configurations that are not yet in the table
  **/
  public void addDefaultSites(NSButton sender) {
    NSArray defaultConfigs = defaultConfig();
    int newSites = 0;
    for (int ndx = 0; ndx < defaultConfigs.count(); ndx++) {
      NSDictionary siteDict = (NSDictionary)defaultConfigs.objectAtIndex(ndx);
      SlashDockSiteConfiguration currentSite = new SlashDockSiteConfiguration(siteDict);
      if (currentSite != null) {
        // siteFound stays true only when no edited entry has exactly the same headlineUrl. This
        // comparison is case-sensitive, unlike the name matching in
        // initializeSitesWithConfigurations. Every default entry is added as a
        // SlashDockSiteConfiguration and appended to the stored end.
        boolean siteFound = true;
        for (int sndx = 0; sndx < editedSiteConfigurations().count(); sndx++) {
          AbstractSiteConfiguration toCheck = (AbstractSiteConfiguration)editedSiteConfigurations().objectAtIndex(sndx);
          if (toCheck.headlineUrl().equals(currentSite.headlineUrl())) {
            siteFound = false;
            break;
          }
        }
        if (siteFound) {
          newSites++;
          editedSiteConfigurations().addObject(currentSite);
        }
      }
    }
    
    if (newSites > 0) {
      SlashDockActivityLog.getInstance().addActionToLog("Adding " + newSites + " sites from default configuration");
    }
    siteTable.noteNumberOfRowsChanged();
  } // addDefaultSites
  
  /** 
  * Removes the selected site configurations from the table
  **/
  public void deleteSite(NSButton sender) {
    NSMutableArray recordsToDelete = new NSMutableArray();
    NSEnumerator rows = siteTable.selectedRowEnumerator();
    
    // Inserting each index at 0 reverses the enumeration order, so later selected rows are removed
    // first. In ascending view this keeps earlier removals from shifting the rows still to delete.
    while(rows.hasMoreElements())
      recordsToDelete.insertObjectAtIndex(rows.nextElement(), 0);
      
    for(int i=0; i<recordsToDelete.count(); i++) {
      int rowRef = ((Number)recordsToDelete.objectAtIndex(i)).intValue();
      // map the displayed row to the stored index when shown in reverse order
      if (sortDescending) {
        rowRef = editedSiteConfigurations().count() - 1 - rowRef;
      }
      editedSiteConfigurations().removeObjectAtIndex(rowRef);
    }
    siteTable.deselectAll(null);
    siteTable.noteNumberOfRowsChanged();
  } // deleteSite
  
  /**
  * Saves all the changes to the users preferences and removes any objects which are no longer needed.
  **/
  public void saveSites(NSButton sender) {
    SlashDockActivityLog.getInstance().addActionToLog("Saving site configuration");
    
    writeConfigFile();
    // initializeSites reloads from the file just written, so the live sites are rebuilt from what
    // was saved.
    initializeSites();
  } // saveSites
  
  public void tabViewDidSelectTabViewItem(NSTabView tabView, NSTabViewItem tabViewItem) {
    // Setting this to null makes the next access rebuild the list from the live sites, so rows
    // added, removed or reordered without saving are dropped. The view order also restarts
    // ascending.
    editedSiteConfigurations = null;
    sortDescending = false;
    if(SITE_TAB.equals(tabView.selectedTabViewItem().identifier())==true) {
      siteTable.noteNumberOfRowsChanged();
    }
  } // didSelectTabViewItem
  
  /**
   * Method writeConfigFile()
   *
   * Save new configuration to SlashDock.config.plist
   */
  public void writeConfigFile() {
    try {
      NSData out;
      int ndx = 0;
      NSMutableArray outConfigs = new NSMutableArray();

      for (ndx = 0; ndx < editedSiteConfigurations().count(); ndx++) {
        int sndx = ndx;
        // Reading from the end in descending view makes the saved file follow the displayed order.
        // Example: stored A, B, C shown as C, B, A is written as C, B, A.
        if (sortDescending) {
          sndx = editedSiteConfigurations().count() - 1 - sndx;
        }
        outConfigs.addObject(((AbstractSiteConfiguration)editedSiteConfigurations().objectAtIndex(sndx)).dictionaryRepresentation());
      }

      out = NSPropertyListSerialization.XMLDataFromPropertyList(outConfigs);

      MiscUtil.writeToFile(new String(out.bytes(0, out.length())), 
        NSPathUtilities.stringByExpandingTildeInPath("~/Library/Preferences/SlashDock.config.plist"));
    } catch (Exception e) {
      // Errors are only logged, so saveSites still reloads afterwards.
      System.out.println("com.evberia.SlashDock: exception caught writing configuration file: " + e.getMessage());
      e.printStackTrace();
    }
  } // writeConfigFile
  
  public int numberOfRowsInTableView(NSTableView tableView) {
    return editedSiteConfigurations().count();
  }
  
  public void tableViewDidClickTableColumn(NSTableView tableView, NSTableColumn tableColumn) {
    // Clicking the same column again only flips the view order and leaves the stored array
    // unsorted; every index conversion using sortDescending then reads it from the end. A
    // different column sorts the stored array ascending with a selector named identifier +
    // "Comparison", so each sortable column identifier needs such a method on the configuration
    // objects.
    if (tableColumn.identifier().equals(lastColumnIdentifier)) {
      sortDescending = !sortDescending;
    } else {
      sortDescending = false;
      NSSelector sortSelector = new NSSelector(tableColumn.identifier() + "Comparison", new Class[] { AbstractSiteConfiguration.class });
      editedSiteConfigurations().sortUsingSelector(sortSelector);
    }
    tableView.reloadData();
    lastColumnIdentifier = tableColumn.identifier();
  }
  
  public Object tableViewObjectValueForLocation(NSTableView tableView, NSTableColumn tableColumn, int rowIndex) {
    int sndx = rowIndex;
    if (sortDescending) {
      sndx = editedSiteConfigurations().count() - 1 - sndx;
    }
    NSDictionary dict = ((AbstractSiteConfiguration)editedSiteConfigurations().objectAtIndex(sndx)).dictionaryRepresentation();
    if (tableColumn.identifier().equals("fetchIntervalInSeconds")) {
      // Intervals are stored in seconds and shown in minutes, truncated by integer division.
      // Example: 3600 shows as 60 and 90 shows as 1.
      Number newValue = (Number)dict.objectForKey("fetchIntervalInSeconds");
      if (newValue != null) {
        newValue = new Long(newValue.intValue() / 60);
      }
      return newValue;
    } else if (tableColumn.identifier().equals("enabled")) {
      // The enabled column uses a switch cell, so 1 shows it checked and null shows it unchecked.
      if (AbstractSiteConfiguration.booleanForEnabledString((String)dict.objectForKey("enabled"))) {
        return new Long(1);
      } else {
        return null;
      }
    }
    return dict.objectForKey(tableColumn.identifier());
  }
  
  public Object tableViewSetObjectValueForLocation(NSTableView tableView, Object object, NSTableColumn tableColumn, int rowIndex) {
    int sndx = rowIndex;
    if (sortDescending) {
      sndx = editedSiteConfigurations().count() - 1 - sndx;
    }
    ((AbstractSiteConfiguration)editedSiteConfigurations().objectAtIndex(sndx)).updateValueForKey(object, (String)tableColumn.identifier());
    if (tableColumn.identifier().equals("enabled")) {
      tableView.reloadData();
    }
    return null;
  }
  
  public int tableViewValidateDrop(NSTableView tableView, NSDraggingInfo info,  int row, int operation) {
    NSPasteboard paste = info.draggingPasteboard();
    NSArray availableTypes = paste.types();
    if (availableTypes.containsObject(SLASH_DOCK_PBOARD_TYPE) &&  (row != -1) &&
      (operation == NSTableView.DropAbove )) { 
      // Dropping directly above the dragged row or directly below it would leave the order
      // unchanged, so both are refused. Example: with row 2 dragged, drops at 2 and 3 return 0,
      // which refuses the drop.
      if ((row != tOriginalRow.intValue()) && (row != tOriginalRow.intValue() + 1)) {
        return NSDraggingInfo.DragOperationMove;
      }
    } else if (availableTypes.containsObject("NSStringPboardType") && (operation == NSTableView.DropAbove)) {
      // Strings dragged in are accepted above any row and become a new site URL in
      // tableViewAcceptDrop.
      return NSDraggingInfo.DragOperationMove;
    } else {
      if (debugEnabled())
        System.out.println("com.evberia.SlashDock: drag drop problem" + availableTypes.toString());
    }
    return 0;
  }

  public boolean tableViewWriteRowsToPasteboard(NSTableView tableView, NSArray rows,  NSPasteboard paste) {
    // extract the indices of the selected rows from NSNumbers 
    if (rows.count() == 1) {
      // Only single-row drags start. The pasteboard carries empty data because the dragged row
      // index is kept in tOriginalRow, which tableViewValidateDrop and tableViewAcceptDrop read
      // back.
      paste.declareTypes(new NSArray(SLASH_DOCK_PBOARD_TYPE), null);
      tOriginalRow = (Number)rows.objectAtIndex(0);
      paste.setDataForType(new NSData(), SLASH_DOCK_PBOARD_TYPE);
      return true;
    }
    return false;
  }
  
  public boolean tableViewAcceptDrop(NSTableView tableView, NSDraggingInfo info, int row, int dropOperation) {
    NSPasteboard paste = info.draggingPasteboard();
    NSArray list = new NSArray("NSStringPboardType");
    String availableType = paste.availableTypeFromArray(list);
    
    // A string on the pasteboard takes priority over an internal row move.
    if (availableType != null) {
      // Dropped strings reuse the add path, so the row is converted for descending view there.
      addNewSiteWithUrl(paste.stringForType("NSStringPboardType"), row);
    } else {
      int newRow = row;
      if (newRow > tOriginalRow.intValue()) {
        // The drop row is an insertion point counted before the dragged row is taken out, so a
        // downward move would land one too low without this decrement. Example: dragging row 1
        // above row 4 removes it first, leaving the target at index 3.
        newRow--;
      }
    
      // map the displayed rows to the stored indexes when shown in reverse order
      int fromRow = tOriginalRow.intValue(), toRow = newRow;
      // Both ends of the move are converted, since the stored array is read from the end in
      // descending view.
      if (sortDescending) {
        fromRow = editedSiteConfigurations().count() - 1 - fromRow;
        toRow = editedSiteConfigurations().count() - 1 - toRow;
      }
      AbstractSiteConfiguration objectToMove = (AbstractSiteConfiguration)editedSiteConfigurations().objectAtIndex(fromRow);
      editedSiteConfigurations().removeObjectAtIndex(fromRow);
      editedSiteConfigurations().insertObjectAtIndex(objectToMove, toRow);
      // newRow is a displayed row, so it is selected without conversion.
      tableView.selectRow(newRow, false);
      tableView.reloadData();
    }
    
    return true;
  }
  
}
