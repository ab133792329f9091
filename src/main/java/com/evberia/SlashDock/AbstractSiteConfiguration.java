/*
 * Keeps one site's settings in a Hashtable keyed by the string constants at the end, filled from a
 * Cocoa dictionary and turned back into one by dictionaryRepresentation. The setters remove a key
 * on null instead of storing it; the image prefix and regex filter setters also remove it on an
 * empty string. The enabled flag and the fetch interval depend on each other: a site counts as
 * enabled only while it has an interval, clearing the interval disables it, and enabling a site
 * that has no interval first stores the 30-minute default. updateValueForKey takes edits with the
 * interval in minutes and the enabled flag as a number, and the comparison methods order two
 * configurations field by field for sorting.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;

import java.net.URL;
import java.util.Hashtable;
import java.util.regex.Pattern;

public abstract class AbstractSiteConfiguration extends com.apple.cocoa.foundation.NSObject
{

    // Subclasses should override the duplicate method so they return a
    // proper instance of themselves
    public abstract AbstractSiteConfiguration duplicate();

    /**
     * Designated initializer
     * @param dict A dictionary of key-value pairs for the initial state of the object.
     */
    public AbstractSiteConfiguration(NSDictionary dict)
    {
        super();
        // initWithDictionary replaces the whole backing table, so it must run before any accessor
        // is used.
        initWithDictionary(dict);
    }

    /**
     * Initializes the object with default values
     */
    public AbstractSiteConfiguration()
    {
        super();
        // The interval is stored as a Long in seconds (1800 here), and the enabled flag as the
        // string "true", which booleanForEnabledString accepts.
        NSMutableDictionary dict = new NSMutableDictionary();
        dict.setObjectForKey("name of site", NAME_KEY);
        dict.setObjectForKey("url for fetching headlines", HEADLINE_URL_KEY);
        dict.setObjectForKey(new Long(DEFAULT_INTERVAL), INTERVAL_KEY);
        dict.setObjectForKey("true", ENABLED_KEY);
        initWithDictionary(dict);
    }

    protected void initWithDictionary(NSDictionary dict)
    {
        // Every accessor below reads and writes only this table, so the dictionary passed in is
        // not consulted again.
        _dictionaryRepresentation = MiscUtil.hashtableForDictionary(dict);
    }

    public String name()
    {
        return (String)_dictionaryRepresentation.get(NAME_KEY);
    }
    public void setName(String s)
    {
        if (s == null)
        {
            _dictionaryRepresentation.remove(NAME_KEY);
        }
        else
        {
            _dictionaryRepresentation.put(NAME_KEY, s);
        }
    }

    /**
     * Both conditions must hold: an interval is present, and the stored flag is "YES" or "true" in
     * any letter case; a missing flag reads as disabled.
     */
    public boolean enabled()
    { 
        // fetchInterval must not be null if site is enabled
        return (fetchInterval() != null && booleanForEnabledString((String)_dictionaryRepresentation.get(ENABLED_KEY)));
    }
    
    /**
     * Enabling stores the 1800-second default first when the site has no interval, so enabled() is
     * true right after the call. Disabling only writes "false" and keeps the interval.
     */
    public void setEnabled(boolean f)
    {
        if (f)
        {
            
            if (!enabled() && fetchInterval() == null)
            {
                // fetch interval must not be null when enabled
                setFetchInterval(new Long(DEFAULT_INTERVAL));
            }
            _dictionaryRepresentation.put(ENABLED_KEY, "true");
        }
        else
        {
            _dictionaryRepresentation.put(ENABLED_KEY, "false");
        }
    }

    public String headlineUrl()
    {
        // This makes sure that any feed:// url gets translated properly to a
        // proper http: url.
        String url = (String)_dictionaryRepresentation.get(HEADLINE_URL_KEY);
        if ((url != null) && url.startsWith("feed"))
        {
            url = "http" + url.substring(4);
        }
        return url;
    }
    
    public void setHeadlineUrl(String s)
    {
        if (s == null)
        {
            _dictionaryRepresentation.remove(HEADLINE_URL_KEY);
        }
        else
        {
            _dictionaryRepresentation.put(HEADLINE_URL_KEY, s);
        }
    }

    public String headlineSiteUrl()
    {
        return (String)_dictionaryRepresentation.get(HEADLINE_SITE_KEY);
    }

    public void setHeadlineSiteUrl(String s)
    {
        if (s == null)
        {
            _dictionaryRepresentation.remove(HEADLINE_SITE_KEY);
        }
        else
        {
            _dictionaryRepresentation.put(HEADLINE_SITE_KEY, s);
        }
    }

    public String _headlineDescriptor()
    {
        return (String)_dictionaryRepresentation.get(HEADLINE_DESC_KEY);
    }

    public String headlineDescriptor()
    {
        // Falls back to name() when no descriptor is stored; _headlineDescriptor returns the raw
        // value, which is what the descriptor comparison uses.
        String s = (String)_dictionaryRepresentation.get(HEADLINE_DESC_KEY);
        if (s == null) 
        {
            s = name();
        }
        return s;
    }
    
    public void setHeadlineDescriptor(String s)
    {
        if (s == null)
        {
            _dictionaryRepresentation.remove(HEADLINE_DESC_KEY);
        }
        else
        {
            _dictionaryRepresentation.put(HEADLINE_DESC_KEY, s);
        }
    }

    public String imageUrlPrefix()
    {
        return (String)_dictionaryRepresentation.get(IMAGE_PREFIX_KEY);
    }
    
    public void setImageUrlPrefix(String s)
    {
        // An empty prefix is removed rather than stored, so imageUrlPrefix returns null instead of
        // "".
        if ((s == null) || (s.length() == 0))
        {
            _dictionaryRepresentation.remove(IMAGE_PREFIX_KEY);
        }
        else
        {
            _dictionaryRepresentation.put(IMAGE_PREFIX_KEY, s);
        }
    }

    public String regexFilter()
    {
        String filter = (String)_dictionaryRepresentation.get(REGEX_FILTER_KEY);
        // An empty filter that came in through the initial dictionary or updateValueForKey is also
        // reported as null.
        return ((filter == null) || (filter.length() == 0)) ? null : filter;
    }
    
    public void setRegexFilter(String s)
    {
        if ((s == null) || (s.length() == 0))
        {
            _dictionaryRepresentation.remove(REGEX_FILTER_KEY);
        }
        else
        {
            _dictionaryRepresentation.put(REGEX_FILTER_KEY, s);
        }
    }

    public Pattern regexFilterPattern()
    {
        if (regexFilter() != null && regexFilter().length() > 0 )
        {
            try
            {
                // Compiled again on each call. A pattern with bad syntax is printed and treated
                // like no filter, so callers get null in both cases.
                return Pattern.compile(regexFilter(), Pattern.CASE_INSENSITIVE);
            }
            catch (Exception ex)
            {
                System.out.println("com.evberia.SlashDock: invalid filter: "+ regexFilter());
                return null;
            }
        }
        return null;
    }

    public Number fetchInterval()
    {
        return (Number)_dictionaryRepresentation.get(INTERVAL_KEY);
    }

    // Interval in seconds
    public void setFetchInterval(Number n)
    {
        // A null interval also writes the enabled flag as "false"; setEnabled(false) does not call
        // back here, so there is no loop.
        if (n == null)
        {
            _dictionaryRepresentation.remove(INTERVAL_KEY);
            setEnabled(false); // if fetchInterval is null then site must be disabled
        }
        else
        {
            // Intervals under 300 seconds are raised to 300: 120 is stored as Long 300. intValue
            // truncates, so a fractional 299.9 also counts as below the minimum.
            if (n.intValue() < MINIMUM_INTERVAL)
            { 
                n = new Long(MINIMUM_INTERVAL);
            }
            _dictionaryRepresentation.put(INTERVAL_KEY, n);
        }

    }

    public void updateValueForKey(Object obj, String key)
    {
        // Interval values arrive in minutes: 10 becomes 600 seconds, and 2 becomes 120, which
        // setFetchInterval raises to 300. A non-Number value for this key or the enabled key
        // throws ClassCastException.
        if (INTERVAL_KEY.equals(key))
        {
            // convert from minutes to seconds
            if (obj != null)
            {
                setFetchInterval(new Long(((Number)obj).intValue() * 60));
            }
            else
            {
                setFetchInterval(null);
            }
        }
        else if (ENABLED_KEY.equals(key))
        {
            // the enabled value arrives as a Number
            if ((obj != null) && (((Number)obj).intValue() == 1))
            {
                setEnabled(true);
            }
            else
            {
                setEnabled(false);
            }
        }
        else
        {
            if (obj != null)
            {
                // Other keys are stored or removed directly, without the empty-string handling of
                // the individual setters.
                _dictionaryRepresentation.put(key, obj);
            }
            else
            {
                _dictionaryRepresentation.remove(key);
            }
        }
    }

    public NSMutableDictionary dictionaryRepresentation()
    {
        // Converts the backing table into a Cocoa dictionary through MiscUtil; it pairs with
        // initWithDictionary.
        return MiscUtil.dictionaryFromHashtable(_dictionaryRepresentation);
    }
   
    protected static boolean booleanForEnabledString(String s)
    {
        return ((s != null) && (s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("true")));
    }
    
    public URL headlineURL()
    {
        URL url = null;
        try
        {
            // just in case...sometimes headlineUrl can be null
            url = new URL(SlashDockHeadline.unescapeHtml(headlineUrl()));
        }
        catch (java.net.MalformedURLException ex)
        {
            System.out.println("com.evberia.SlashDock: could not create url");              
        }
        return url;
    }

    public URL siteURL()
    {
        URL url = null;
        try
        {
            // With no site URL stored, null is returned without trying to build one.
            if (headlineSiteUrl() == null) return null;
            url = new URL(SlashDockHeadline.unescapeHtml(headlineSiteUrl()));
        }
        catch (java.net.MalformedURLException ex)
        {
            System.out.println("com.evberia.SlashDock: could not create url");              
        }
        return url;
    }
    
    // methods for comparison - used for sorting
    
    public int nameComparison(AbstractSiteConfiguration other)
    {
        // A missing name sorts before any name, two missing names compare equal, and names compare
        // ignoring case, so "Abc" and "abc" give 0. The other string comparisons below follow the
        // same pattern.
        int rc = 0;
        if (name() == null && other.name() == null)
        {
            ;            
        }
        else if ( name() == null)
        {
            rc = -1;
        }
        else if (other.name() == null)
        {
            rc = 1;
        }
        else
        {
            rc = name().compareToIgnoreCase(other.name());
        }
        return rc;        
    }
    
    public int headlineDescriptorComparison(AbstractSiteConfiguration other)
    {
        int rc = 0;
        if (_headlineDescriptor() == null && other._headlineDescriptor() == null)
        {
            ;            
        }
        else if ( _headlineDescriptor() == null)
        {
            rc = -1;
        }
        else if (other._headlineDescriptor() == null)
        {
            rc = 1;
        }
        else
        {
            rc = _headlineDescriptor().compareToIgnoreCase(other._headlineDescriptor());
        }
        return rc;        
    }
    
    public int headlineUrlComparison(AbstractSiteConfiguration other)
    {
        int rc = 0;
        if (this.headlineUrl() == null && other.headlineUrl() == null)
        {
            ;            
        }
        else if (this.headlineUrl() == null)
        {
            rc = -1;
        }
        else if (other.headlineUrl() == null)
        {
            rc = 1;
        }
        else
        {
            rc = this.headlineUrl().compareToIgnoreCase(other.headlineUrl());
        }
        return rc;        
    }
    
    public int enabledInt()
    {
        return enabled() ? 1 : 0;
    }
    
    public int enabledComparison(AbstractSiteConfiguration other)
    {
        // Computed as other minus this, so enabled sites come first: this enabled and other
        // disabled gives 0 - 1 = -1.
        return other.enabledInt() - enabledInt();
    }
    
    public int fetchIntervalInSecondsComparison(AbstractSiteConfiguration other)
    {
        // a cleared interval (a disabled site) counts as none
        return (other.fetchInterval() == null ? 0 : other.fetchInterval().intValue()) - (this.fetchInterval() == null ? 0 : this.fetchInterval().intValue());
    }
    
    public int headlineSiteUrlComparison(AbstractSiteConfiguration other)
    {
        int rc = 0;
        if (this.headlineSiteUrl() == null && other.headlineSiteUrl() == null)
        {
            ;            
        }
        else if (this.headlineSiteUrl() == null)
        {
            rc = -1;
        }
        else if (other.headlineSiteUrl() == null)
        {
            rc = 1;
        }
        else
        {
            rc = this.headlineSiteUrl().compareToIgnoreCase(other.headlineSiteUrl());
        }
        return rc;        
    }
    
    public int imageUrlPrefixComparison(AbstractSiteConfiguration other)
    {
        int rc = 0;
        if (this.imageUrlPrefix() == null && other.imageUrlPrefix() == null)
        {
            ;            
        }
        else if (this.imageUrlPrefix() == null)
        {
            rc = -1;
        }
        else if (other.imageUrlPrefix() == null)
        {
            rc = 1;
        }
        else
        {
            rc = this.imageUrlPrefix().compareToIgnoreCase(other.imageUrlPrefix());
        }
        return rc;        
    }
    
    public int regexFilterComparison(AbstractSiteConfiguration other)
    {
        int rc = 0;
        if (this.regexFilter() == null && other.regexFilter() == null)
        {
            ;            
        }
        else if (this.regexFilter() == null)
        {
            rc = -1;
        }
        else if (other.regexFilter() == null)
        {
            rc = 1;
        }
        else
        {
            rc = this.regexFilter().compareToIgnoreCase(other.regexFilter());
        }
        return rc;        
    }

    /**
     * Values are Strings, except the interval, which is a Number in seconds.
     */
    private Hashtable _dictionaryRepresentation = null;
    public static final String NAME_KEY = "name";
    public static final String INTERVAL_KEY = "fetchIntervalInSeconds";
    public static final String HEADLINE_DESC_KEY = "headlineDescriptor";
    public static final String HEADLINE_SITE_KEY = "headlineSiteUrl";
    public static final String HEADLINE_URL_KEY = "headlineUrl";
    public static final String IMAGE_PREFIX_KEY = "imageUrlPrefix";
    public static final String REGEX_FILTER_KEY = "regexFilter";
    public static final String ENABLED_KEY = "enabled";
    /**
     * setEnabled(true) uses the default of 1800 seconds; setFetchInterval enforces the minimum of
     * 300 seconds.
     */
    public static final int DEFAULT_INTERVAL = 30 * 60; // seconds, 30 minutes
    public static final int MINIMUM_INTERVAL = 5 * 60; // seconds, 5 minutes 
}
