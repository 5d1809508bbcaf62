/*
 * Builds the window's menu bar from four standard workbench actions: File holds Import, Export and
 * Exit, and Window holds Preferences. The workbench calls makeActions first, which creates each
 * action for the window and registers it with this advisor so it is disposed with the window and
 * its key binding works; fillMenuBar then places those same instances in the menus, so it relies
 * on the fields already being set.
 */
package com.cisco.scasbb.client.ui.console;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menu bar: File (Import, Export, Exit) and Window (Preferences).
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    private IWorkbenchAction importAction;
    private IWorkbenchAction exportAction;
    private IWorkbenchAction quitAction;
    private IWorkbenchAction preferencesAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    protected void makeActions(IWorkbenchWindow window) {
        importAction = ActionFactory.IMPORT.create(window);
        register(importAction);
        exportAction = ActionFactory.EXPORT.create(window);
        register(exportAction);
        quitAction = ActionFactory.QUIT.create(window);
        register(quitAction);
        preferencesAction = ActionFactory.PREFERENCES.create(window);
        register(preferencesAction);
    }

    protected void fillMenuBar(IMenuManager menuBar) {
        // The menu ids let other contributions find this File menu and the Window menu below.
        MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
        fileMenu.add(importAction);
        fileMenu.add(exportAction);
        // Contributions from other plug-ins go into this additions group, above the separator and
        // Exit.
        fileMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        fileMenu.add(new Separator());
        fileMenu.add(quitAction);
        menuBar.add(fileMenu);

        MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
        windowMenu.add(preferencesAction);
        menuBar.add(windowMenu);
    }
}
