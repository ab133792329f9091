/*
 * Fetches the configured feed over HTTP, parses it with the Rome syndication library, and adds one
 * headline per feed entry to the site. The request carries a user-agent header and, when
 * available, a referer header and a Basic authorization header taken from the user info in the
 * URL. The whole response is read as a string before it is parsed. A null response is logged as an
 * error. A timeout is logged, and is also printed when debug is on. Any other exception is passed
 * on to the caller.
 */
package com.evberia.SlashDock;

import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import java.util.Base64;

public class XMLSite extends AbstractSite
{

    /**
     * Constructs a new XMLSite instance.
     *
     * @param config
     *  The configuration for this site.
     * @param dockController
     *  The parent application.
     */
    public XMLSite(AbstractSiteConfiguration config,
                  SlashDockController dockController, boolean debug, boolean paused)
    {
        super(config, dockController, debug, paused);
    }

    /**
     * fetches the headlineURL, parses the results, and creates the headline objects,
     * saving them in headlines.
     */
    public void getHeadlineObjects() throws Exception
    {
        HTTPAvatar av = null;
        try
        {
            URL url = currentConfiguration().headlineURL();
            av = HTTPAvatar.createWithURL(url);
            Hashtable headersToSend = new Hashtable();
            headersToSend.put("user-agent", "SlashDock/2.6");
            if(headlineSiteUrl() != null)
                headersToSend.put("referer", headlineSiteUrl());
            if(url.getUserInfo() != null)
                headersToSend.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(url.getUserInfo().getBytes()));
            av.setRequestPropertiesWithDictionary(headersToSend);
            av.get();
            String xml = av.response();
            if(xml != null)
            {
                SyndFeedInput input = new SyndFeedInput();
                // The response text is turned back into bytes so that XmlReader can detect the
                // encoding from the byte content and the XML declaration.
                SyndFeed feed = input.build(new XmlReader(new ByteArrayInputStream(xml.getBytes())));
                List entries = feed.getEntries();
                if(entries != null)
                {
                    for(Iterator i = entries.iterator(); i.hasNext();)
                    {
                        // The cast requires each entry to be a SyndEntryImpl. Any other entry type
                        // throws ClassCastException out of this method.
                        SyndEntryImpl entry = (SyndEntryImpl)i.next();
                        SlashDockHeadline newHeadline = new SlashDockHeadline();
                        newHeadline.setTitle(entry.getTitle());
                        SyndContent description = entry.getDescription();
                        // The description is optional and stays unset when the entry has none.
                        if(description != null)
                        {
                            newHeadline.setDescription(description.getValue());
                        }
                        newHeadline.setAuthor(entry.getAuthor());
                        // Links each headline back to this site, so it can be traced to its
                        // source.
                        newHeadline.setSite(this);
                        newHeadline.setUrl(entry.getLink());
                        addHeadlineToHeadlines(newHeadline);
                    }
                }
            }
            else
            {
                // No headlines are added in this round. The error is only logged, not thrown.
                SlashDockActivityLog.getInstance().addActionToLog("ERROR: could not fetch headlines from " + currentConfiguration().name());
            }
        }
        catch(HTTPAvatar.TimeoutException te)
        {
            // Only timeouts are handled here. Any other failure leaves the method through its
            // throws clause.
            if(debug)
            {
                System.out.println("com.evberia.SlashDock: timeout getting xml for " + headlineSiteName());
                te.printStackTrace();
            }
            SlashDockActivityLog.getInstance().addActionToLog(currentConfiguration().name() + " timeout fetching headlines");
        }
    }
}
