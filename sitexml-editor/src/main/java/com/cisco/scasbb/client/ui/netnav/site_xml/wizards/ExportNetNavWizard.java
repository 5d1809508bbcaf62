package com.cisco.scasbb.client.ui.netnav.site_xml.wizards;

import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.NetNavView;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for exporting Network Navigator configuration to an XML file
 *
 */
public class ExportNetNavWizard extends Wizard implements IExportWizard {

    /**
     * The view's live site list is cut down to the chosen sites, the resource is saved, and the
     * full list is put back in every outcome.
     */
    public boolean performFinish() {
        
        // If there's nothing to export - just return
        if (view == null)
            return true;
        // elements is the complete original list, and the finally block restores from it.
        EList sitesList = view.getSiteManager().getSites();
        
        Object [] elements = sitesList.toArray();
        
        // Nothing to export counts as success, so the wizard closes.
        if (elements == null || elements.length == 0)
            return true;
        
        // Get the filename - if none, return failure
        String filename = page1.getFileName();
        // Returning false keeps the wizard open.
        if (filename == null)
            return false;
        
        // prepare a map of sites to export
        Map map = new HashMap();
        // The map is keyed by the Site objects themselves, not by name, and used as a set.
        Object [] sites = page1.getSitesSelected();
        for (int i=0; i<sites.length; i++) {
            map.put(sites[i], sites[i]);
        }
        
        boolean showErrorMessage = false;
        String errorMessage = null;
        FileOutputStream fos = null;
        
        try {
            // Remove sites not selected for export 
            for (int i=0; i<elements.length; i++) {
                // This changes the list shown in the view, so it must be undone in finally.
                if (!map.containsKey(elements[i]))
                    sitesList.remove(elements[i]);
            }
            
            // the first resource of the resource set is assumed to hold the sites
            fos = new FileOutputStream(filename);
            Resource r = view.getEditingDomain().getResourceSet().getResources().get(0);
            r.save(fos, Collections.EMPTY_MAP);
        } catch (IOException e) {
            // Display an alert (after re-instating the original list of sites)
            errorMessage = e.getMessage();
            if (errorMessage == null)
                errorMessage = "The file is probably corrupt - please view error log";
            showErrorMessage = true;
            // The finally block still runs after this return: it restores the list and then shows
            // the alert.
            return false;
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e1) {
                // A close failure is only logged, and the export still reports success.
                site_xmlEditorPlugin.INSTANCE.log(e1);
            }
            
            // ensure the initial list of sites has been reinstated
            sitesList.clear();
            // Re-adding from the snapshot restores the original order.
            for (int i=0; i<elements.length; i++)
                sitesList.add(elements[i]);
            
            // display error alert
            if (showErrorMessage) {
                MessageDialog.openInformation(GuiUtils.getWorkbenchShell(),
                        "Export Failed", "Export failed:\r\n" + errorMessage);
            }
            
            
            
        }
        
        return true;
    }
    
    // Instance of the NetNav view (presentation part)
    NetNavView view = null;    
    
    // The first page of the wizard
    ExportNetNavPage page1;

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        IViewReference[] allViews = workbench.getActiveWorkbenchWindow().getActivePage().getViewReferences();
        for (int i=0; i<allViews.length; i++) {
            IViewReference ref = allViews[i];
            IViewPart part = ref.getView(false);
            // If several Network Navigator views are open, the last one found wins. getView(false)
            // skips views that were never created.
            if (part != null && part instanceof NetNavView)
                view = (NetNavView)part;
        }
    }
    
    public void addPages() {
        page1 = new ExportNetNavPage(view);
        addPage(page1);
    }

}
