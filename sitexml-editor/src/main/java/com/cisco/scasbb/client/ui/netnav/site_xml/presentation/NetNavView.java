package com.cisco.scasbb.client.ui.netnav.site_xml.presentation;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.dialogs.DeviceCreationWizard;
import com.cisco.scasbb.client.ui.netnav.site_xml.provider.Site_xmlItemProviderAdapterFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.CommandActionDelegate;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The Network Navigator view: a tree of the sites and devices of the site manager, shown through
 * the site_xml item providers. The model is kept in the file {@link #MODEL_FILE} of the workspace,
 * loaded when the view opens and saved after every change. The context menu offers the
 * providers' new children (a new device first goes through the device-creation wizard for its
 * name and address) and delete; the selection feeds the Properties view.
 *
 */
public class NetNavView extends ViewPart implements IEditingDomainProvider, IMenuListener {

	private static Category logcat = Category.getInstance(NetNavView.class);

	public static final String ID = "com.cisco.scasbb.client.ui.netnav.site_xml.presentation.NetNavView";

	/**
	 * Name of the model file in the workspace (-data) folder
	 */
	public static final String MODEL_FILE = "netnav.site_xml";

	protected Site_xmlItemProviderAdapterFactory adapterFactory;

	protected AdapterFactoryEditingDomain editingDomain;

	protected SiteManager siteManager;

	protected TreeViewer viewer;

	protected ILabelProvider labelProvider;

	/**
	 * Images made from the item providers' icon URLs, disposed with the view
	 */
	private Map images = new HashMap();

	/**
	 * True while a save is queued on the display, so a burst of changes is saved once
	 */
	private boolean saveScheduled = false;

	/**
	 * Saves the model after it changed: command stack edits, imports and password changes alike
	 */
	private EContentAdapter saveOnChange = new EContentAdapter() {
		public void notifyChanged(Notification notification) {
			super.notifyChanged(notification);
			if (!notification.isTouch())
				scheduleSave();
		}
	};

	public void createPartControl(Composite parent) {
		adapterFactory = new Site_xmlItemProviderAdapterFactory();
		editingDomain = new AdapterFactoryEditingDomain(adapterFactory,
				new BasicCommandStack(), new HashMap());
		loadModel();

		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ItemContentProvider());
		labelProvider = new ItemLabelProvider();
		viewer.setLabelProvider(labelProvider);
		viewer.setInput(siteManager);
		getSite().setSelectionProvider(viewer);

		// The item providers turn model changes into viewer notifications
		adapterFactory.addListener(new INotifyChangedListener() {
			public void notifyChanged(Notification notification) {
				refreshViewer();
			}
		});
		siteManager.eAdapters().add(saveOnChange);

		MenuManager menuManager = new MenuManager("#PopUp");
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(this);
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
	}

	/**
	 * @return the model file in the workspace
	 */
	protected File getModelFile() {
		return new File(Platform.getInstanceLocation().getURL().getFile(), MODEL_FILE);
	}

	/**
	 * Loads the model file, or starts an empty site manager when there is none. The view's
	 * resource is the first of the resource set (the export wizard saves resource 0).
	 */
	protected void loadModel() {
		File file = getModelFile();
		URI uri = URI.createFileURI(file.getAbsolutePath());
		Resource resource = null;
		if (file.exists()) {
			try {
				resource = editingDomain.getResourceSet().getResource(uri, true);
			} catch (Exception e) {
				logcat.error("Cannot load Network Navigator file " + file, e);
				resource = editingDomain.getResourceSet().getResource(uri, false);
				resource.getContents().clear();
			}
		} else {
			resource = editingDomain.getResourceSet().createResource(uri);
		}
		if (resource.getContents().isEmpty()
				|| !(resource.getContents().get(0) instanceof SiteManager)) {
			resource.getContents().clear();
			resource.getContents().add(Site_xmlFactory.eINSTANCE.createSiteManager());
		}
		siteManager = (SiteManager) resource.getContents().get(0);
	}

	/**
	 * Writes the model file
	 */
	public void saveModel() {
		try {
			siteManager.eResource().save(Collections.EMPTY_MAP);
		} catch (IOException e) {
			site_xmlEditorPlugin.INSTANCE.log(e);
		}
	}

	private void scheduleSave() {
		if (saveScheduled)
			return;
		saveScheduled = true;
		// Queued, so that a wizard that takes sites out and puts them back (export) is saved
		// once, after it is done
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				saveScheduled = false;
				saveModel();
			}
		});
	}

	private void refreshViewer() {
		if (viewer == null || viewer.getControl().isDisposed())
			return;
		Display display = viewer.getControl().getDisplay();
		if (Display.getCurrent() == display) {
			viewer.refresh();
			return;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				if (!viewer.getControl().isDisposed())
					viewer.refresh();
			}
		});
	}

	/**
	 * Fills the context menu: new sites under the site manager, the new children of the selected
	 * element, and delete.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		addNewChildActions(manager, siteManager);
		if (selection.size() == 1)
			addNewChildActions(manager, selection.getFirstElement());
		if (!selection.isEmpty()) {
			manager.add(new Separator());
			manager.add(new DeleteAction(selection.toList()));
		}
	}

	private void addNewChildActions(IMenuManager manager, Object owner) {
		Collection descriptors = editingDomain.getNewChildDescriptors(owner, null);
		for (Iterator i = descriptors.iterator(); i.hasNext();)
			manager.add(new NewChildAction(owner, i.next()));
	}

	/**
	 * Opens the device-creation wizard for a new device and gives the device the name and
	 * address entered there.
	 *
	 * @return false if the wizard was cancelled
	 */
	protected boolean askDeviceNameAndAddress(Device device) {
		DeviceCreationWizard wizard = new DeviceCreationWizard(device);
		WizardDialog dialog = new WizardDialog(getSite().getShell(), wizard);
		if (dialog.open() != Window.OK)
			return false;
		device.setName(wizard.getDeviceName());
		device.setAddress(IPRange.createIPRange(wizard.getDeviceAddress()));
		return true;
	}

	public SiteManager getSiteManager() {
		return siteManager;
	}

	public EditingDomain getEditingDomain() {
		return editingDomain;
	}

	/**
	 * @return the label provider of the tree (item provider texts and icons)
	 */
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	public <T> T getAdapter(Class<T> key) {
		if (key == IPropertySheetPage.class) {
			PropertySheetPage page = new PropertySheetPage();
			page.setPropertySourceProvider(new ItemPropertySourceProvider());
			return key.cast(page);
		}
		return super.getAdapter(key);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		if (siteManager != null)
			siteManager.eAdapters().remove(saveOnChange);
		if (adapterFactory != null)
			adapterFactory.dispose();
		for (Iterator i = images.values().iterator(); i.hasNext();)
			((Image) i.next()).dispose();
		super.dispose();
	}

	/**
	 * Creates one of the children that an item provider offers; a device is named and addressed
	 * through the device-creation wizard first.
	 */
	class NewChildAction extends Action {
		private Object owner;

		private Object descriptor;

		NewChildAction(Object owner, Object descriptor) {
			this.owner = owner;
			this.descriptor = descriptor;
			Command command = createCommand();
			if (command instanceof CommandActionDelegate) {
				setText(((CommandActionDelegate) command).getText());
				setToolTipText(((CommandActionDelegate) command).getToolTipText());
			}
			setEnabled(command.canExecute());
		}

		private Command createCommand() {
			return CreateChildCommand.create(editingDomain, owner, descriptor,
					Collections.singletonList(owner));
		}

		public void run() {
			Object child = ((CommandParameter) descriptor).getValue();
			if (child instanceof Device && !askDeviceNameAndAddress((Device) child))
				return;
			editingDomain.getCommandStack().execute(createCommand());
			viewer.setSelection(new StructuredSelection(child), true);
		}
	}

	/**
	 * Deletes the selected sites and devices
	 */
	class DeleteAction extends Action {
		private List selection;

		DeleteAction(List selection) {
			super("Delete");
			this.selection = new ArrayList(selection);
		}

		public void run() {
			editingDomain.getCommandStack().execute(
					DeleteCommand.create(editingDomain, selection));
		}
	}

	/**
	 * Tree content through the item providers
	 */
	class ItemContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement) {
			ITreeItemContentProvider p = provider(parentElement);
			return p == null ? new Object[0] : p.getChildren(parentElement).toArray();
		}

		public Object getParent(Object element) {
			ITreeItemContentProvider p = provider(element);
			return p == null ? null : p.getParent(element);
		}

		public boolean hasChildren(Object element) {
			ITreeItemContentProvider p = provider(element);
			return p != null && p.hasChildren(element);
		}

		private ITreeItemContentProvider provider(Object element) {
			return (ITreeItemContentProvider) adapterFactory.adapt(element,
					ITreeItemContentProvider.class);
		}
	}

	/**
	 * Labels and icons through the item providers. It may be shared (the export page shows the
	 * sites with it), so it owns no images: the view disposes them.
	 */
	class ItemLabelProvider extends LabelProvider {
		public String getText(Object element) {
			IItemLabelProvider p = (IItemLabelProvider) adapterFactory.adapt(element,
					IItemLabelProvider.class);
			return p == null ? String.valueOf(element) : p.getText(element);
		}

		public Image getImage(Object element) {
			IItemLabelProvider p = (IItemLabelProvider) adapterFactory.adapt(element,
					IItemLabelProvider.class);
			Object icon = p == null ? null : p.getImage(element);
			if (!(icon instanceof URL))
				return null;
			Image image = (Image) images.get(icon.toString());
			if (image == null) {
				image = ImageDescriptor.createFromURL((URL) icon).createImage();
				images.put(icon.toString(), image);
			}
			return image;
		}
	}

	/**
	 * Properties view entries from the item providers' property descriptors
	 */
	class ItemPropertySourceProvider implements IPropertySourceProvider {
		public IPropertySource getPropertySource(Object object) {
			IItemPropertySource source = (IItemPropertySource) adapterFactory.adapt(object,
					IItemPropertySource.class);
			return source == null ? null : new ItemPropertySource(object, source);
		}
	}

	/**
	 * One object's properties, shown and edited as text; edits go through the item property
	 * descriptors and so through the command stack.
	 */
	class ItemPropertySource implements IPropertySource {
		private Object object;

		private IItemPropertySource source;

		ItemPropertySource(Object object, IItemPropertySource source) {
			this.object = object;
			this.source = source;
		}

		public Object getEditableValue() {
			return object;
		}

		public IPropertyDescriptor[] getPropertyDescriptors() {
			List list = source.getPropertyDescriptors(object);
			IPropertyDescriptor[] result = new IPropertyDescriptor[list.size()];
			for (int i = 0; i < result.length; i++) {
				IItemPropertyDescriptor d = (IItemPropertyDescriptor) list.get(i);
				PropertyDescriptor pd = d.canSetProperty(object) ? new TextPropertyDescriptor(d,
						d.getDisplayName(object)) : new PropertyDescriptor(d, d.getDisplayName(object));
				pd.setDescription(d.getDescription(object));
				result[i] = pd;
			}
			return result;
		}

		public Object getPropertyValue(Object id) {
			EAttribute attribute = (EAttribute) ((IItemPropertyDescriptor) id).getFeature(object);
			String text = EcoreUtil.convertToString(attribute.getEAttributeType(),
					((EObject) object).eGet(attribute));
			return text == null ? "" : text;
		}

		public boolean isPropertySet(Object id) {
			return true;
		}

		public void resetPropertyValue(Object id) {
		}

		public void setPropertyValue(Object id, Object value) {
			IItemPropertyDescriptor d = (IItemPropertyDescriptor) id;
			EAttribute attribute = (EAttribute) d.getFeature(object);
			try {
				Object newValue = EcoreUtil.createFromString(attribute.getEAttributeType(),
						(String) value);
				// An address that does not parse is null: keep the old one
				if (newValue != null || ((String) value).length() == 0)
					d.setPropertyValue(object, newValue);
			} catch (IllegalArgumentException e) {
				logcat.warn("Invalid value " + value + ": " + e.getMessage());
			}
		}
	}
}
