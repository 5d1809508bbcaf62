/*
 * Perspective factory that builds the starting layout around a hidden editor area. It places the
 * console at the bottom, the properties sheet above it, the network navigator to the left of the
 * properties and the progress view below the properties. A placeholder folder to the right of the
 * navigator receives the CM, SM and SCE online-status views when they are opened.
 */
package com.cisco.scasbb.client.ui.console;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * Initial perspective configuration.
 * 
 */
public class NetworkNavigatorPerspective implements IPerspectiveFactory {

    private static final String VIEW_ID_CONSOLE = "org.eclipse.ui.console.ConsoleView";
    private static final String VIEW_ID_NETNAV = "com.cisco.scasbb.client.ui.netnav.site_xml.presentation.NetNavView";
    private static final String VIEW_ID_PROGRESS = "org.eclipse.ui.views.ProgressView";
    private static final String VIEW_ID_PROPERTIES = "org.eclipse.ui.views.PropertySheet";

    /**
     * The reference part keeps this share, so the editor area keeps 70% of the height and the
     * console gets the bottom 30%.
     */
    private static final float CONSOLE_VIEW_RATIO = 0.7f;

    /**
     * Creates the parametrized starting perspective view
     * 
     * @param layout -
     *            the page layout to create contents
     */
    public void createInitialLayout(IPageLayout layout) {
	String editorArea = layout.getEditorArea();

	// add views to layout
	layout.addView(VIEW_ID_CONSOLE, IPageLayout.BOTTOM,
		CONSOLE_VIEW_RATIO, editorArea);
	layout.addView(VIEW_ID_PROPERTIES, IPageLayout.TOP, 0.5f, editorArea);
	// Splits the properties area in half, with the navigator taking the left half.
	layout.addView(VIEW_ID_NETNAV, IPageLayout.LEFT, 0.5f, VIEW_ID_PROPERTIES);
	layout.addView(VIEW_ID_PROGRESS, IPageLayout.BOTTOM, 0.5f,
		VIEW_ID_PROPERTIES);
	// The navigator keeps 25% of its width and the folder takes the remaining 75% on the right.
	// The folder stays invisible until one of its views is opened.
	IPlaceholderFolderLayout folderLayout = layout.createPlaceholderFolder("online_status", IPageLayout.RIGHT, 0.25f, VIEW_ID_NETNAV);
	// The ":*" suffix matches any secondary id, so every instance of these views opens in this
	// folder.
	folderLayout.addPlaceholder("com.cisco.scasbb.client.ui.policy_contribution.dialogs.CMOnlineStatus:*");
	folderLayout.addPlaceholder("com.cisco.scasbb.client.ui.policy_contribution.dialogs.SMOnlineStatus:*");
	folderLayout.addPlaceholder("com.cisco.scasbb.client.ui.policy_contribution.dialogs.SCEOnlineStatus:*");
	// With the editor area hidden, its space goes to the views arranged around it.
	layout.setEditorAreaVisible(false);
    }

    public String toString() {
	return super.toString();
    }
}
