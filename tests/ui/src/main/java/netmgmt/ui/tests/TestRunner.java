package netmgmt.ui.tests;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Test harness inside the running console. Does nothing unless -Dnetmgmt.test.report=FILE is set;
 * then runs the JUnit 4 classes named in -Dnetmgmt.test.classes (comma-separated, may be empty)
 * on a thread of its own, writes the report to FILE and closes the workbench.
 * Report: first line "run N failures F ignored I", then per failure "FAIL header" and its trace.
 */
public class TestRunner implements IStartup {

    public void earlyStartup() {
        String report = System.getProperty("netmgmt.test.report");
        if (report == null)
            return;
        // a thread of its own: the other early start-ups (PerfPlugin's among them) run after this one returns
        new Thread(() -> runTests(report), "netmgmt tests").start();
    }

    private void runTests(String report) {
        StringBuilder out = new StringBuilder();
        try {
            List<Class<?>> classes = new ArrayList<Class<?>>();
            for (String name : System.getProperty("netmgmt.test.classes", "").split(","))
                if (name.trim().length() > 0)
                    classes.add(Class.forName(name.trim()));
            Result result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
            out.append("run " + result.getRunCount() + " failures " + result.getFailureCount()
                    + " ignored " + result.getIgnoreCount() + "\n");
            for (Failure f : result.getFailures())
                out.append("FAIL " + f.getTestHeader() + "\n"
                        + f.getTrace().replaceAll("\tat (org\\.junit|java\\.base/jdk\\.internal)[^\n]*\n", "") + "\n");
        } catch (Throwable t) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            out.setLength(0);
            out.append("run 0 failures 1 ignored 0\nFAIL harness\n" + trace + "\n");
        }
        try {
            Files.write(Paths.get(report), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Display display = PlatformUI.getWorkbench().getDisplay();
        display.asyncExec(new Runnable() {
            public void run() {
                PlatformUI.getWorkbench().close();
            }
        });
    }
}
