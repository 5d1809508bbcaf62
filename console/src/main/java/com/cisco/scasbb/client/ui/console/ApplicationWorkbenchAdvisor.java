/*
 * Workbench advisor for the console application. It gives each window its own
 * ApplicationWorkbenchWindowAdvisor and names the initial perspective. During initialize it turns
 * on saving of workbench state and creates the plug-in's message console. Before shutdown it walks
 * every window and page and hides the report view and the three online-status views.
 */
package com.cisco.scasbb.client.ui.console;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This class customizes the standard workbench.
 * 
 * - Defines an initial perspective
 *
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    /**
     * Must match the id under which NetworkNavigatorPerspective is registered, or the first window
     * has no valid initial perspective.
     */
    private static final String PERSPECTIVE_ID = "com.cisco.scasbb.client.ui.console.perspective";
    private static final String REPORT_VIEW_ID = "com.cisco.p3.apps.reporter.views.ReportView";
    private static final String SCE_ONLINE_STATUS_VIEW_ID = "com.cisco.scasbb.client.ui.policy_contribution.dialogs.SCEOnlineStatus";
    private static final String CM_ONLINE_STATUS_VIEW_ID = "com.cisco.scasbb.client.ui.policy_contribution.dialogs.CMOnlineStatus";
    private static final String SM_ONLINE_STATUS_VIEW_ID = "com.cisco.scasbb.client.ui.policy_contribution.dialogs.SMOnlineStatus";
	
	/** A new instance of the windows advisor */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

    /**
     * @return String the perspective id
     */
    public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

    /**
     * This initialize the application workbench
     */
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // With save-and-restore on, the window layout and its open views are saved at exit and
        // reopened at the next start; preShutdown relies on this.
        configurer.setSaveAndRestore(true);
        // Creates the console and its colored streams here, on the UI thread, before any code
        // writes to the console through ConsolePlugin.
        ConsolePlugin.getDefault().setupConsole();
    }
    
    public boolean preShutdown() {
      // Runs before the workbench state is saved. Hiding these views first keeps them out of the
      // restored layout, so they do not reopen at the next start.
      closeAllReportAndDeviceOnlineStatusViews();
      return super.preShutdown();
    }
    
    private void closeAllReportAndDeviceOnlineStatusViews() {
    	IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
    	for (int windowIdx = 0; windowIdx < windows.length; windowIdx++) {
    	    IWorkbenchPage[] pages = windows[windowIdx].getPages();
    	    for (int pageIdx = 0; pageIdx < pages.length; pageIdx++) {
    	    	IWorkbenchPage page = pages[pageIdx];
    	    	IViewReference[] allViews = page.getViewReferences();
    	    	for (int viewIdx = 0; viewIdx < allViews.length; viewIdx++) {
    	    	    IViewReference ref = allViews[viewIdx];
    	    	    // getId returns the primary id, so every instance opened with a secondary id
    	    	    // (the ":*" placeholders in the perspective) matches and is hidden.
    	    	    if (ref.getId().equals(REPORT_VIEW_ID) ||
    	    	    	ref.getId().equals(SCE_ONLINE_STATUS_VIEW_ID) ||
   						ref.getId().equals(SM_ONLINE_STATUS_VIEW_ID) ||
						ref.getId().equals(CM_ONLINE_STATUS_VIEW_ID)) {
    	    	    	page.hideView(ref);
    	    	    }
				}
    	    }
    	}
	}
}
