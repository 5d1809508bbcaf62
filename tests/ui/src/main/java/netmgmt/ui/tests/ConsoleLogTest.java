/*
 * Checks that log4j messages of category "console" and of its child categories appear in the
 * Eclipse message console named "Console". Each line is prefixed with a padded level column and
 * coloured by level: INFO blue, WARN orange and ERROR red, while FATAL is shown as INFO in blue.
 * assertLine first looks up the console's document, then waits for the expected text, then reads
 * the style at that text and compares its foreground colour.
 */
package netmgmt.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Category;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;
import org.eclipse.ui.console.MessageConsole;
import org.junit.Test;

/** Log4j category "console" reaches the Console view, coloured by level. */
public class ConsoleLogTest {

    private static final RGB RED = new RGB(255, 0, 0);
    private static final RGB ORANGE = new RGB(255, 127, 0);
    private static final RGB BLUE = new RGB(0, 0, 255);

    @Test
    public void consoleMessagesAppearColouredByLevel() throws Exception {
        Category console = Category.getInstance("console");
        console.info("c2 info line");
        console.warn("c2 warn line");
        console.error("c2 error line");
        assertLine("| INFO  | c2 info line", BLUE);
        assertLine("| WARN  | c2 warn line", ORANGE);
        assertLine("| ERROR | c2 error line", RED);
    }

    @Test
    public void fatalIsWrittenAsInfo() throws Exception {
        // "console.sub" is a child of "console", so this test also covers output of descendant
        // categories, and it expects the FATAL level written as INFO.
        Category.getInstance("console.sub").fatal("c2 fatal line");
        assertLine("| INFO  | c2 fatal line", BLUE);
    }

    private static void assertLine(final String text, RGB colour) throws Exception {
        final IDocument doc = document();
        assertTrue(text + " not in:\n" + doc.get(), UI.waitFor(() -> doc.get().contains(text), 10000));
        StyleRange style = UI.sync(() -> {
            // The + 2 skips the leading "| ", so the single character sampled lies inside the
            // level tag; if the text starts at index 40, offset 42 is the 'I' of INFO.
            int offset = doc.get().indexOf(text) + 2;
            // [0] takes the first style range covering that one character; its foreground is the
            // level colour compared below.
            return ((IConsoleDocumentPartitioner) doc.getDocumentPartitioner()).getStyleRanges(offset, 1)[0];
        });
        assertEquals(text, colour, style.foreground.getRGB());
    }

    private static IDocument document() {
        // Only a MessageConsole whose name is exactly "Console" counts; if none is registered, the
        // AssertionError fails the test.
        for (IConsole c : org.eclipse.ui.console.ConsolePlugin.getDefault().getConsoleManager().getConsoles())
            if (c instanceof MessageConsole && c.getName().equals("Console"))
                return ((MessageConsole) c).getDocument();
        throw new AssertionError("no console named Console");
    }
}
