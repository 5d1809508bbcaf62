/*
 * Drives the Network Navigator view of the running workbench through its model file and its
 * context menu. Helpers build a SiteManager with the factory F and save it as the view's model
 * file. They then reopen the view so that it loads that file, and walk the SWT widget tree to read
 * labels and find buttons and text fields. One test checks that the file's sites and devices show
 * as tree labels "name [address]". The other creates an SCE through the site's new-child action
 * and its wizard, then checks both the tree and the saved file.
 */
package netmgmt.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.NetNavView;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

/** The Network Navigator view of the started console, its model file and its new-child actions. */
public class NetNavViewTest {

    static final Site_xmlFactory F = Site_xmlFactory.eINSTANCE;

    /** Writes a site manager with the given sites to a .site_xml file */
    static void write(File file, Site... sites) throws Exception {
        SiteManager manager = F.createSiteManager();
        for (Site s : sites)
            manager.getSites().add(s);
        // A new ResourceSetImpl is made for each call, so this resource is not shared with the one
        // the view loads; save(null) writes with default options.
        Resource r = new ResourceSetImpl().createResource(URI.createFileURI(file.getAbsolutePath()));
        r.getContents().add(manager);
        r.save(null);
    }

    static Site site(String name, Device... devices) {
        Site s = F.createSite();
        s.setName(name);
        for (Device d : devices)
            s.getAllDevices().add(d);
        return s;
    }

    static Device device(Device d, String name, String address) {
        d.setName(name);
        d.setAddress(IPRange.createIPRange(address));
        return d;
    }

    static SiteManager read(File file) {
        // true loads the file on demand; get(0) relies on the SiteManager being the root that
        // write puts there.
        return (SiteManager) new ResourceSetImpl().getResource(URI.createFileURI(file.getAbsolutePath()), true)
                .getContents().get(0);
    }

    static File modelFile() {
        // The model file lives under the workspace instance location, and getURL().getFile() turns
        // that location into a file-system path.
        return new File(Platform.getInstanceLocation().getURL().getFile(), NetNavView.MODEL_FILE);
    }

    /** Closes the view, writes its model file with the given sites and opens it again, which loads the file */
    static NetNavView reopenWith(final Site... sites) throws Exception {
        return UI.sync(() -> {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // The steps run in this order: hide the view, run the UI queue, then write the file. A
            // save queued while the view closes therefore cannot overwrite the new file, and
            // showView then builds a fresh view that reads it.
            page.hideView(page.findView(NetNavView.ID));
            flush();
            write(modelFile(), sites);
            return (NetNavView) page.showView(NetNavView.ID);
        });
    }

    /** Runs what the UI thread has queued (the view's saves) */
    static void flush() {
        // readAndDispatch returns false once the queue is empty; Display.getCurrent() is null off
        // the UI thread, so callers must already be on it.
        while (Display.getCurrent().readAndDispatch())
            ;
    }

    /** "text" of each item, children as "parent/child" */
    static List<String> labels(TreeItem[] items, String prefix, List<String> out) {
        for (TreeItem item : items) {
            out.add(prefix + item.getText());
            labels(item.getItems(), prefix + item.getText() + "/", out);
        }
        return out;
    }

    static List<String> treeLabels(NetNavView view) throws Exception {
        return UI.sync(() -> {
            TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
            // The tree is expanded first so that each site's device items are present when they
            // are read.
            viewer.expandAll();
            return labels(viewer.getTree().getItems(), "", new ArrayList<String>());
        });
    }

    static Button button(Control root, String text) {
        // The search is depth-first and returns the first match in child order; the text must
        // match exactly, including a mnemonic '&'.
        if (root instanceof Button && text.equals(((Button) root).getText()))
            return (Button) root;
        if (root instanceof Composite)
            for (Control child : ((Composite) root).getChildren()) {
                Button b = button(child, text);
                if (b != null)
                    return b;
            }
        return null;
    }

    static List<Text> texts(Control root, List<Text> out) {
        if (root instanceof Text)
            out.add((Text) root);
        if (root instanceof Composite)
            for (Control child : ((Composite) root).getChildren())
                texts(child, out);
        return out;
    }

    static void press(Button b) {
        // The Selection event goes straight to the listeners with default fields, standing in for
        // a real click.
        b.notifyListeners(SWT.Selection, new Event());
    }

    /** Closes what a failed test left open (wizard dialogs) */
    @After
    public void closeDialogs() throws Exception {
        UI.sync(() -> {
            // Every shell other than the workbench window is closed, so a wizard left open by a
            // failed assertion cannot block later tests.
            Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            for (Shell s : Display.getCurrent().getShells())
                if (s != main)
                    s.close();
            return null;
        });
    }

    @Test
    public void showsTheSitesAndDevicesOfItsFile() throws Exception {
        NetNavView view = reopenWith(
                site("Lab", device(F.createSEDevice(), "sce1", "10.1.2.3"), device(F.createCMDevice(), "cm1", "10.1.2.0/24"),
                        device(F.createDataSourceDevice(), "db1", "10.1.4.1")),
                site("Branch"));
        // Expected order: each site, then its devices in list order, then the next site; Branch
        // has no devices.
        assertEquals(List.of("Lab", "Lab/sce1 [10.1.2.3]", "Lab/cm1 [10.1.2.0/24]", "Lab/db1 [10.1.4.1]", "Branch"),
                treeLabels(view));
    }

    @Test
    public void newDeviceThroughTheProvidersAndTheCreationWizardIsShownAndSaved() throws Exception {
        final NetNavView view = reopenWith(site("Lab"));
        final Site lab = (Site) view.getSiteManager().getSites().get(0);
        // the context menu of the selected site offers the item providers' new children
        final ActionContributionItem sce = UI.sync(() -> {
            // The site is selected before menuAboutToShow so that the menu is built for Lab and
            // holds its new-child actions.
            view.getSite().getSelectionProvider().setSelection(new StructuredSelection(lab));
            MenuManager menu = new MenuManager();
            view.menuAboutToShow(menu);
            for (IContributionItem item : menu.getItems())
                if (item instanceof ActionContributionItem
                        && "SCE".equals(((ActionContributionItem) item).getAction().getText()))
                    return (ActionContributionItem) item;
            return null;
        });
        assertNotNull("no SCE new-child action", sce);
        Display display = PlatformUI.getWorkbench().getDisplay();
        // The action is queued with asyncExec so the test thread goes on while the wizard it opens
        // is up.
        display.asyncExec(() -> sce.getAction().run());
        final Shell[] wizard = new Shell[1];
        // The poll stores the found shell in the array because the lambda cannot assign a local
        // variable; its boolean is not asserted here, the null check below covers it.
        UI.waitFor(() -> {
            try {
                wizard[0] = UI.sync(() -> {
                    for (Shell s : Display.getCurrent().getShells())
                        if (s.isVisible() && "Create New SCE".equals(s.getText()))
                            return s;
                    return null;
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return wizard[0] != null;
        }, 10000);
        assertNotNull("the device-creation wizard did not open", wizard[0]);
        UI.sync(() -> {
            List<Text> fields = texts(wizard[0], new ArrayList<Text>());
            // The first text field is taken as the address and the second as the name, following
            // the order of the wizard's widgets.
            fields.get(0).setText("10.9.9.9");
            fields.get(1).setText("sce2");
            press(button(wizard[0], "&Finish"));
            return null;
        });
        UI.sync(() -> {
            // The queue is flushed so that the save triggered by Finish has run before the file is
            // read back below.
            flush();
            return null;
        });
        assertEquals(List.of("Lab", "Lab/sce2 [10.9.9.9]"), treeLabels(view));
        Device saved = (Device) ((Site) read(modelFile()).getSites().get(0)).getAllDevices().get(0);
        // The saved type string is "SCE", and the address prints back exactly as it was entered in
        // the wizard.
        assertEquals("SCE", saved.getTypeAsString());
        assertEquals("sce2", saved.getName());
        assertEquals("10.9.9.9", saved.getAddress().toString());
    }
}
