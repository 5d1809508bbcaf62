package netmgmt.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The console starts from the README command and opens the Network Navigator perspective. */
public class ConsoleStartTest {

    @Test
    public void opensNetworkNavigatorPerspectiveWithItsViews() throws Exception {
        ConsoleRun run = ConsoleRun.launch("start", "");
        assertEquals(run.output, 0, run.exitCode);
        assertFalse(run.output, run.output.contains("Could not resolve module"));
        // the workbench model that the console saved at its normal close, and restores at the next start
        Path xmi = run.workspace.resolve(".metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi");
        String model = new String(Files.readAllBytes(xmi), StandardCharsets.UTF_8);
        assertTrue(model.contains("elementId=\"com.cisco.scasbb.client.ui.console.perspective\""));
        for (String view : new String[] { "org.eclipse.ui.console.ConsoleView",
                "org.eclipse.ui.views.PropertySheet", "org.eclipse.ui.views.ProgressView" })
            assertTrue(view, model.contains("elementId=\"" + view + "\""));
    }
}
