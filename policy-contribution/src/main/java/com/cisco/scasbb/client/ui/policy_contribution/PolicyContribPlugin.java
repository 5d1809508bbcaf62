package com.cisco.scasbb.client.ui.policy_contribution;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The policy contribution plugin class; its preference store holds the telnet client path.
 */
public class PolicyContribPlugin extends AbstractUIPlugin
{
    // The shared instance.
    private static PolicyContribPlugin plugin;

    public PolicyContribPlugin()
    {
        super();
        plugin = this;
    }

    public static PolicyContribPlugin getDefault()
    {
        return plugin;
    }

    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
        plugin = null;
    }
}
