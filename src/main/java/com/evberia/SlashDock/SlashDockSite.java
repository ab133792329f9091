/*
 * Applies an edited configuration to a running site and decides whether to restart its fetch timer
 * and fetch headlines again at once.
 */
package com.evberia.SlashDock;

public class SlashDockSite extends XMLSite {

    public SlashDockSite(AbstractSiteConfiguration _siteConfiguration, SlashDockController _controller,boolean debug,boolean paused) {
        super(_siteConfiguration,_controller,debug,paused);
    }
    
    public void updateWithSiteConfiguration(SlashDockSiteConfiguration siteConfiguration)
	{
		boolean refetchIcon = false;
		boolean restartFetchTimer = false;
		
		// A regex change counts only when the new configuration is enabled.
		boolean regexChanged = (!MiscUtil.stringsEqual(siteConfiguration.regexFilter(), currentConfiguration().regexFilter()) &&
        		siteConfiguration.enabled());
		
		// A refetch is needed when the filter changes, the headline URL changes, or a disabled
		// site is being enabled.
		if  (regexChanged ||
			 !(siteConfiguration.headlineUrl().equals(currentConfiguration().headlineUrl())) ||
			 (siteConfiguration.enabled() && (isDisabled())))
		{
			refetchIcon = true;
		}

		// The new configuration is stored whether or not the site was running; a site is
		// deactivated and logged only when it was enabled.
		if (!siteConfiguration.enabled())
		{
			if (isEnabled())
			{
			    deactivate();
                SlashDockActivityLog.getInstance().addActionToLog("Disabling "+siteConfiguration.name());
			}
			setSiteConfiguration(siteConfiguration);
		}
		else
		{
			if (isDisabled())
			{
				restartFetchTimer = true;
				refetchIcon = true;
				
			}
			else
			{
				// Only a changed interval restarts the timer: going from 300 to 600 seconds does,
				// while keeping 300 does not.
				int newInt = siteConfiguration.fetchInterval().intValue();
				if (currentConfiguration().fetchInterval().intValue() != newInt)
				{
					restartFetchTimer = true;
				}
			}
			setSiteConfiguration(siteConfiguration);
		}
		
		// setSiteConfiguration has already run, so the timer uses the new interval. When paused,
		// the timer is still restarted, but no immediate fetch is made.
		if (restartFetchTimer) startFetchTimer(currentConfiguration().fetchInterval());
	    if (!paused && refetchIcon) retrieveHeadlines();
	}
}
