/*
 * Drives the workbench's File > Import and File > Export wizards for the navigator view through
 * real SWT widgets from a test thread. Each test sets up the view's sites with reopenWith and
 * opens a wizard without blocking through open. Inside one UI.sync call it fills the wizard's file
 * combo and presses Finish, then checks the view's site manager, its editing domain and the saved
 * model file. names turns an EMF site list into plain names, in order, so that site order can be
 * compared.
 */
package netmgmt.ui.tests;

import static netmgmt.ui.tests.NetNavViewTest.F;
import static netmgmt.ui.tests.NetNavViewTest.button;
import static netmgmt.ui.tests.NetNavViewTest.device;
import static netmgmt.ui.tests.NetNavViewTest.flush;
import static netmgmt.ui.tests.NetNavViewTest.modelFile;
import static netmgmt.ui.tests.NetNavViewTest.press;
import static netmgmt.ui.tests.NetNavViewTest.read;
import static netmgmt.ui.tests.NetNavViewTest.reopenWith;
import static netmgmt.ui.tests.NetNavViewTest.site;
import static netmgmt.ui.tests.NetNavViewTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.junit.After;
import org.junit.Test;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.NetNavView;
import com.cisco.scasbb.client.ui.netnav.site_xml.wizards.ExportNetNavWizard;
import com.cisco.scasbb.client.ui.netnav.site_xml.wizards.ImportNetNavWizard;

/** File > Import and File > Export of .site_xml files into and out of the open view. */
public class NetNavWizardsTest {

    /** Opens the wizard registered under File > Import or Export as the workbench does, without blocking */
    static WizardDialog open(IWizardRegistry registry, String id) throws Exception {
        // findWizard returns a descriptor and createWizard builds a new wizard from it, so each
        // test gets its own wizard state; an id with no registered wizard makes findWizard return
        // null and this line throw.
        IWorkbenchWizard wizard = registry.findWizard(id).createWizard();
        // init runs before the dialog is built, in the same order the workbench uses; the empty
        // selection gives the wizard no preselected resource.
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                (IWizard) wizard);
        // Without this, open() would run the dialog's own event loop and not return until the
        // dialog closed, so the caller, already on the UI thread inside UI.sync, could never fill
        // in the fields.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /**
     * Takes a raw EList, so each element is cast to Site and any other element type throws
     * ClassCastException; list order is kept so that tests can assert site order.
     */
    static List<String> names(EList sites) {
        List<String> names = new ArrayList<String>();
        for (Object s : sites)
            names.add(((Site) s).getName());
        return names;
    }

    /**
     * Reuses NetNavViewTest's teardown on a throwaway instance, after every test, whether the test
     * passed or failed.
     */
    @After
    public void closeDialogs() throws Exception {
        new NetNavViewTest().closeDialogs();
    }

    @Test
    public void importAddsTheSitesOfAFile() throws Exception {
        // The view starts with only Lab and the file holds Remote, with one device, and then
        // Depot, so the expected order Lab, Remote, Depot means imported sites follow the existing
        // ones in file order.
        final NetNavView view = reopenWith(site("Lab"));
        final File file = File.createTempFile("import", ".site_xml");
        write(file, site("Remote", device(F.createSMDevice(), "sm1", "10.2.0.1")), site("Depot"));
        // All widget work sits in one UI.sync call because SWT widgets may only be touched on the
        // UI thread; the lambda returns null only because sync needs a Callable result.
        UI.sync(() -> {
            WizardDialog dialog = open(PlatformUI.getWorkbench().getImportWizardRegistry(), ImportNetNavWizard.class.getName());
            // The path field is the first Combo found depth first under the dialog shell, and
            // setting its text takes the place of typing the path.
            UI.find(dialog.getShell(), Combo.class).setText(file.getAbsolutePath());
            press(button(dialog.getShell(), "&Finish"));
            flush();
            return null;
        });
        assertEquals(List.of("Lab", "Remote", "Depot"), names(view.getSiteManager().getSites()));
        // The resource loaded from the import file must not stay in the view's resource set: only
        // the view's own resource remains, and its root is still the same SiteManager object, not
        // a new one.
        assertEquals("the imported resource is dropped", 1, view.getEditingDomain().getResourceSet().getResources().size());
        assertSame(view.getSiteManager(), view.getEditingDomain().getResourceSet().getResources().get(0).getContents().get(0));
        // Reading the model file back shows the import was also saved to disk; index 1 is Remote,
        // whose first device must be sm1.
        SiteManager saved = read(modelFile());
        assertEquals(List.of("Lab", "Remote", "Depot"), names(saved.getSites()));
        assertEquals("sm1", ((Device) ((Site) saved.getSites().get(1)).getAllDevices().get(0)).getName());
    }

    @Test
    public void exportWritesTheChosenSitesOnly() throws Exception {
        // Three sites with Branch in the middle, so the export has to skip one site and still keep
        // the others in order.
        final NetNavView view = reopenWith(site("Lab", device(F.createSEDevice(), "sce1", "10.1.2.3")),
                site("Branch"), site("Depot"));
        // createTempFile only supplies a unique name, and appending .site_xml gives a new path
        // beside it that the export itself has to create.
        final File file = new File(File.createTempFile("export", ".dir").getPath() + ".site_xml");
        UI.sync(() -> {
            WizardDialog dialog = open(PlatformUI.getWorkbench().getExportWizardRegistry(), ExportNetNavWizard.class.getName());
            // tick "Lab" and "Depot" as a click does
            Table table = UI.find(dialog.getShell(), Table.class);
            // setChecked sends no event, so each ticked item also gets a Selection event with
            // detail CHECK, which is what a real check-box click delivers to the wizard's
            // listeners.
            for (TableItem item : table.getItems())
                if (!item.getText().equals("Branch")) {
                    item.setChecked(true);
                    Event click = new Event();
                    click.item = item;
                    click.detail = SWT.CHECK;
                    table.notifyListeners(SWT.Selection, click);
                }
            UI.find(dialog.getShell(), Combo.class).setText(file.getAbsolutePath());
            press(button(dialog.getShell(), "&Finish"));
            flush();
            return null;
        });
        // The exported file must hold only Lab and Depot, in view order, and Lab must still carry
        // its device sce1.
        SiteManager exported = read(file);
        assertEquals(List.of("Lab", "Depot"), names(exported.getSites()));
        assertEquals("sce1", ((Device) ((Site) exported.getSites().get(0)).getAllDevices().get(0)).getName());
        // the view and its file keep every site, in their order
        assertEquals(List.of("Lab", "Branch", "Depot"), names(view.getSiteManager().getSites()));
        // Reading the model file again shows the export did not overwrite it with only the chosen
        // sites.
        assertEquals(List.of("Lab", "Branch", "Depot"), names(read(modelFile()).getSites()));
    }
}
