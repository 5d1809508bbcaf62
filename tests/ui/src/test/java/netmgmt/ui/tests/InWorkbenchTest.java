/*
 * Collects the test class names from the test bundle jar, narrows them with -Dnetmgmt.test.only
 * when that is set, runs them all in one console launch, and fails unless the report shows zero
 * failures and the console exited with 0.
 */
package netmgmt.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Test;

/**
 * Runs every class netmgmt/ui/tests/**&#47;*Test of the test bundle inside one started console
 * (see TestRunner) and fails with the in-workbench failures.
 */
public class InWorkbenchTest {

    @Test
    public void allInWorkbenchTestsPass() throws Exception {
        List<String> classes = new ArrayList<String>();
        try (JarFile jar = new JarFile(System.getProperty("netmgmt.test.bundle"))) {
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                String n = e.nextElement().getName();
                // Names containing $ are nested or anonymous classes; dropping the 6 characters of
                // .class and turning slashes into dots gives the class name, for example
                // netmgmt/ui/tests/UITest.class becomes netmgmt.ui.tests.UITest.
                if (n.startsWith("netmgmt/ui/tests/") && n.endsWith("Test.class") && !n.contains("$"))
                    classes.add(n.substring(0, n.length() - 6).replace('/', '.'));
            }
        }
        Collections.sort(classes);
        String only = System.getProperty("netmgmt.test.only");
        // Entries must be full class names; retainAll drops unmatched names without error, so a
        // mistyped name runs nothing.
        if (only != null)
            classes.retainAll(List.of(only.split(",")));
        ConsoleRun run = ConsoleRun.launch("inworkbench", String.join(",", classes));
        assertNotNull("no report; console output:\n" + run.output, run.report);
        // Checked before the exit code, so a failing run shows the report, which holds the failure
        // traces.
        assertTrue(run.report, run.report.startsWith("run ") && run.report.contains(" failures 0 "));
        assertEquals(run.output, 0, run.exitCode);
    }
}
