package netmgmt.ui.tests;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/** Helpers for in-workbench tests, which run off the UI thread. */
public final class UI {

    private UI() {
    }

    /** Runs the callable on the UI thread and returns its result (exceptions are rethrown). */
    @SuppressWarnings("unchecked")
    public static <T> T sync(final Callable<T> c) throws Exception {
        final Object[] result = new Object[2];
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                try {
                    result[0] = c.call();
                } catch (Throwable t) {
                    result[1] = t;
                }
            }
        });
        if (result[1] instanceof Exception)
            throw (Exception) result[1];
        if (result[1] instanceof Error)
            throw (Error) result[1];
        return (T) result[0];
    }

    /** Polls the condition every 100 ms until it holds or the timeout passes; returns its last value. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(100);
        }
        return true;
    }

    /** The first control of the given type under root (depth first), or null. */
    public static <T extends Control> T find(Control root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof Composite)
            for (Control child : ((Composite) root).getChildren()) {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
