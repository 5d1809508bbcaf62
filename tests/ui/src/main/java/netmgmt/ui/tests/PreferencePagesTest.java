/*
 * Opens workbench preference pages by id in a non-blocking dialog, works their widgets the way a
 * user would, and checks validity, error messages and the values that OK stores. The dialog field
 * keeps the open dialog until the @After method runs, so it is closed even when an assertion
 * fails. Every widget call goes through UI.sync because the tests run off the UI thread.
 */
package netmgmt.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

import com.cisco.scasbb.client.ui.console.AnonymousGroupPreferencePage;
import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.cisco.scasbb.client.ui.policy_contribution.preferences.TelnetPref;

/** Window > Preferences pages, their defaults, and what OK stores. */
public class PreferencePagesTest {

    private PreferenceDialog dialog;

    @After
    public void closeDialog() throws Exception {
        // Returns true when no dialog was opened, because sync needs a value; otherwise close()
        // supplies the boolean.
        UI.sync(() -> dialog == null || dialog.close());
    }

    /**
     * createPreferenceDialogOn selects pageId in the tree, and the null arguments show every page
     * and pass no data; the cast assumes the selected page is a PreferencePage.
     */
    private PreferencePage open(final String pageId) throws Exception {
        return UI.sync(() -> {
            dialog = PreferencesUtil.createPreferenceDialogOn(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
            dialog.setBlockOnOpen(false);
            dialog.open();
            return (PreferencePage) dialog.getSelectedPage();
        });
    }

    @Test
    public void anonymousGroupDefaultsOffAndOkStoresTheCheckBox() throws Exception {
        // The page is opened by its id string, and the first Button under the page's control is
        // taken to be its check box.
        final PreferencePage page = open("com.cisco.scasbb.client.ui.console.AnonymousGroupPreferencePage");
        final Button box = UI.sync(() -> UI.find(page.getControl(), Button.class));
        assertFalse(UI.sync(() -> box.getSelection()));
        UI.sync(() -> {
            box.setSelection(true);
            // setSelection fires no event, so a Selection event is sent by hand, letting the page
            // see the change before performOk stores it.
            box.notifyListeners(SWT.Selection, new Event());
            return page.performOk();
        });
        // Reads the instance-scope node directly with false as the fallback, so the assertion
        // passes only if OK actually wrote true.
        assertTrue(InstanceScope.INSTANCE.getNode("com.cisco.scasbb.client.ui.console")
                .getBoolean(AnonymousGroupPreferencePage.PREF_KEY_DEFAULT_ANON_GROUP_ALWAYS_DISABLE, false));
    }

    @Test
    public void telnetDefaultsEmptyAndOkStoresAClientPath() throws Exception {
        final PreferencePage page = open(TelnetPref.PAGE_ID);
        final Text path = UI.sync(() -> UI.find(page.getControl(), Text.class));
        // An empty path counts as valid, meaning no client is configured.
        assertEquals("", UI.sync(() -> path.getText()));
        assertTrue(UI.sync(() -> page.isValid()));
        // client creates a real empty file, because the next test shows that a path to a missing
        // file is rejected.
        final File putty = client("putty");
        type(path, putty.getPath());
        UI.sync(() -> page.performOk());
        assertTrue(UI.sync(() -> page.isValid()));
        // The stored path is read back from the plug-in's preference store under the TELNET_CLIENT
        // key.
        assertEquals(putty.getPath(), PolicyContribPlugin.getDefault().getPreferenceStore().getString(TelnetPref.TELNET_CLIENT));
    }

    @Test
    public void telnetRejectsMissingFilesAndOtherPrograms() throws Exception {
        final PreferencePage page = open(TelnetPref.PAGE_ID);
        final Text path = UI.sync(() -> UI.find(page.getControl(), Text.class));
        // A path whose file does not exist must make the page invalid.
        type(path, "/no/such/dir/putty");
        assertFalse(UI.sync(() -> page.isValid()));
        // An existing file with a name the page does not accept is also invalid and produces this
        // exact message, and a file with an accepted name makes the page valid again, so validity
        // depends on the file name as well as on whether the file exists.
        final File other = client("notepad.exe");
        type(path, other.getPath());
        assertFalse(UI.sync(() -> page.isValid()));
        assertEquals("Invalid Telnet Client", UI.sync(() -> page.getErrorMessage()));
        final File secureCrt = client("SecureCRT.exe");
        type(path, secureCrt.getPath());
        assertTrue(UI.sync(() -> page.isValid()));
    }

    /** Sets the text as typing it and leaving the field does: the file editor validates on focus lost. */
    private static void type(final Text text, final String value) throws Exception {
        // KeyUp comes first, as a keystroke would send it; without the FocusOut event the editor
        // would not validate, and isValid would still reflect the earlier text.
        UI.sync(() -> {
            text.setText(value);
            text.notifyListeners(SWT.KeyUp, new Event());
            text.notifyListeners(SWT.FocusOut, new Event());
            return null;
        });
    }

    /**
     * Each call makes its own temp directory so the exact file name can be used without clashes;
     * deleteOnExit removes the file, but not the directory, when the JVM ends, and the result of
     * createNewFile is not checked.
     */
    private static File client(String name) throws Exception {
        File f = new File(Files.createTempDirectory("telnet").toFile(), name);
        f.createNewFile();
        f.deleteOnExit();
        return f;
    }
}
