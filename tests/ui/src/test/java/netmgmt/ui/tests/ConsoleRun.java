/*
 * Starts the packaged console as a child JVM and records what it left behind. launch clears and
 * rebuilds a per-run directory, writes a copy of the app's config.ini that lists the test bundle
 * first in osgi.bundles, and passes the report path and class list as system properties. Once the
 * process ends, its exit code, workspace path, report text and combined output are kept in final
 * fields for the tests to assert on.
 */
package netmgmt.ui.tests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the console from rcp/dist/target/app the way the README does (launcher jar, fresh
 * -data workspace, -consoleLog) with the test bundle added to a copy of config.ini, and waits
 * for it to end. The test bundle's TestRunner runs the given classes and closes the workbench.
 */
class ConsoleRun {
    final int exitCode;
    final Path workspace;
    /**
     * null when the console wrote no report file.
     */
    final String report;
    final String output;

    private ConsoleRun(int exitCode, Path workspace, String report, String output) {
        this.exitCode = exitCode;
        this.workspace = workspace;
        this.report = report;
        this.output = output;
    }

    static ConsoleRun launch(String name, String testClasses) throws Exception {
        if (System.getenv("DISPLAY") == null)
            throw new IllegalStateException("no DISPLAY: run the tests under xvfb-run (see README)");
        // The netmgmt.app, netmgmt.test.work and netmgmt.test.bundle properties must all be set; a
        // missing one makes Paths.get throw NullPointerException.
        Path app = Paths.get(System.getProperty("netmgmt.app")).toRealPath();
        Path dir = Paths.get(System.getProperty("netmgmt.test.work"), name).toAbsolutePath();
        // Clears any earlier run with the same name, so a stale report or workspace cannot be
        // mistaken for this run's.
        deleteTree(dir);
        Path conf = Files.createDirectories(dir.resolve("configuration"));
        String ini = new String(Files.readAllBytes(app.resolve("configuration/config.ini")), StandardCharsets.UTF_8);
        String bundle = Paths.get(System.getProperty("netmgmt.test.bundle")).toUri().toString();
        // Puts a reference: line for the bundle, ending in a comma and a backslash, straight after
        // the osgi.bundles key and its line continuation; if config.ini lacks that exact text,
        // replace changes nothing and the test bundle is not installed.
        ini = ini.replace("osgi.bundles=\\\n", "osgi.bundles=\\\n  reference:" + bundle + ",\\\n");
        Files.write(conf.resolve("config.ini"), ini.getBytes(StandardCharsets.UTF_8));
        Path report = dir.resolve("report.txt");
        Path log = dir.resolve("console.out");

        List<String> cmd = new ArrayList<String>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-Dnetmgmt.test.report=" + report);
        cmd.add("-Dnetmgmt.test.classes=" + testClasses);
        cmd.add("-jar");
        cmd.add(app.resolve("plugins/org.eclipse.equinox.launcher.jar").toString());
        cmd.add("-configuration");
        cmd.add(conf.toString());
        cmd.add("-data");
        cmd.add(dir.resolve("workspace").toString());
        cmd.add("-consoleLog");
        // Standard output and standard error both go to one file, so the child can never block on
        // a full pipe and the log keeps both in order.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // On timeout the child is killed before the test fails, so it does not keep running after
        // the test.
        if (!p.waitFor(240, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("console did not end within 240 s; output in " + log);
        }
        String output = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        String rep = Files.exists(report) ? new String(Files.readAllBytes(report), StandardCharsets.UTF_8) : null;
        return new ConsoleRun(p.exitValue(), dir.resolve("workspace"), rep, output);
    }

    private static void deleteTree(Path dir) throws Exception {
        if (!Files.exists(dir))
            return;
        // Reverse path order puts children before their parents, so each directory is already
        // empty when it is deleted; failed deletes are ignored.
        Files.walk(dir).sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
    }
}
