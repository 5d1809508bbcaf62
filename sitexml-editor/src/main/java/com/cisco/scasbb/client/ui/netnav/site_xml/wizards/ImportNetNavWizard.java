/*
 * Imports a network configuration file into the NetNavView open in the active workbench page,
 * appending every site from the file's root SiteManager to that view's current SiteManager. init
 * must run before addPages, because it finds the view and the page is built knowing whether one
 * exists; performFinish then reads the file name from that page. The loaded resource is removed
 * from the editing domain's resource set afterwards, and failures are reported in a dialog.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.wizards;

import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.NetNavView;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;

import java.util.HashMap;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;

public class ImportNetNavWizard extends Wizard implements IImportWizard {

	private static Category logcat = Category
			.getInstance(ImportNetNavWizard.class);

	/**
	 * Created in addPages; null until then.
	 */
	ImportNetNavPage page1 = null;

	public boolean performFinish() {
		// With no open NetNavView there is nothing to import into, so finishing just closes the
		// wizard.
		if (view == null)
			return true;

		String filename = page1.getFileName();

		// Returning false keeps the wizard open.
		if (filename == null)
			return false;

		HashMap sites = new HashMap();

		SiteManager currentmanager = view.getSiteManager();

		Resource r = null;
		boolean gotResource = false;
		String errorMessage = null;
		boolean showErrorMessage = false;

		try {
			r = view.getEditingDomain().loadResource(
					URI.createFileURI(filename).toString());
			gotResource = true;
			EList contents = r.getContents();
			// Only the first root object is checked; an empty file makes get(0) throw, which the
			// catch below reports as a failure.
			if (!(contents.get(0) instanceof SiteManager)) {
				errorMessage = "The file \"" + filename
						+ "\" is not a valid network configuration file";
				showErrorMessage = true;
				// The finally block still runs on this return and shows the dialog because
				// showErrorMessage is set.
				return false;
			}

			SiteManager m = (SiteManager) contents.get(0);
			Object[] importedSites = m.getSites().toArray();
			EList currentSites = currentmanager.getSites();
			for (int i = 0; i < importedSites.length; i++) {
				Site s = (Site) importedSites[i];
				currentSites.add(s);
				sites.put(s, s);
			}

			return true;

		} catch (Throwable th) {
			th.printStackTrace();
			errorMessage = th.getMessage();
			// Fallback text for exceptions that carry no message.
			if (errorMessage == null){
				errorMessage = "The file is probably corrupt - please view error log";
			}
			showErrorMessage = true;
			return false;
		} finally {
			EList resources = view.getEditingDomain().getResourceSet().getResources();

			logcat.debug("finaly " + r + " resourceSet "+ resources);

			// gotResource is set only after loadResource returns, so the loaded resource is
			// dropped only when a load returned one. This also happens on success, after the sites
			// have been moved into the current manager.
			if (gotResource) {
				resources.remove(r); // drop the one that just got loaded
			}

			if (showErrorMessage) {
				MessageDialog.openInformation(GuiUtils.getWorkbenchShell(),
						"Import Failed", "Import failed:\r\n" + errorMessage);
			}

		}
	}

	/**
	 * Set by init to the last NetNavView found in the active page; stays null when none is open.
	 */
	NetNavView view = null;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		IViewReference allViews[] = workbench.getActiveWorkbenchWindow()
				.getActivePage().getViewReferences();


		for (int i = 0; i < allViews.length; i++) {
			IViewReference ref = allViews[i];
			// getView(false) does not restore views, so views not yet instantiated are skipped.
			IViewPart part = ref.getView(false);
			if (part != null && part instanceof NetNavView) {
				view = (NetNavView) part;
			}
		}
	}

	public void addPages() {
		// The page is told whether a target view exists.
		page1 = new ImportNetNavPage(view != null);
		addPage(page1);
	}

}
