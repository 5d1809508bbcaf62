package com.cisco.scasbb.client.ui.engage;

import org.eclipse.core.runtime.Plugin;

/**
 * Activator of the engage plug-in. Its preferences hold "maxApplyConcurrency", the number of
 * apply jobs that may run at once; the default comes from preferences.ini in the bundle.
 */
public class EngagePlugin extends Plugin
{
    // The shared instance.
    private static EngagePlugin plugin;

    public static EngagePlugin getDefault()
    {
        // Null before the framework has created the activator.
        return plugin;
    }

    public EngagePlugin()
    {
        super();
        plugin = this;
    }
}
