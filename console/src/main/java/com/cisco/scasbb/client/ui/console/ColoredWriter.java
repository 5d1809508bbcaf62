/*
 * Writer that sends console text to three MessageConsoleStreams, colored red, orange and blue for
 * error, warning and info. Each write* method stamps the text with the current date, time and a
 * level tag and prints it as one line on the matching stream. The Writer methods inherited from
 * java.io do nothing, so only the three typed methods produce output.
 */
package com.cisco.scasbb.client.ui.console;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

class ColoredWriter extends Writer {
	/**
	 * For example, writeErrorMessage("x") prints "+ <short date> <long time> | ERROR | x". The
	 * tags "INFO " and "WARN " are padded to five characters, so the columns line up with "ERROR".
	 */
	private static final String MSG_FORMAT = "+ {0,date,short} {0,time,long} | {1} | {2}";
	private MessageConsoleStream blueStream;
	private MessageConsoleStream redStream;
	private MessageConsoleStream orangeStream;

	/**
	 * Display.getCurrent returns null off the UI thread, so this constructor must run on the UI
	 * thread or the color calls fail.
	 */
	public ColoredWriter(MessageConsole console) {

		// level error
		redStream = console.newMessageStream();
		redStream.setColor(Display.getCurrent().getSystemColor(SWT.COLOR_RED));

		// level warning
		orangeStream = console.newMessageStream();
		// An RGB color instead of a system color, since SWT offers no system orange.
		orangeStream.setColor(new Color(Display.getCurrent(), 255, 127, 0));

		// level info
		blueStream = console.newMessageStream();
		blueStream.setColor(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
	}

	/**
	 * @see java.io.Writer#close()
	 */
	public void close() throws IOException {}

	/**
	 * @see java.io.Writer#flush()
	 */
	public void flush() throws IOException {}

	/**
	 * @see java.io.Writer#write(char[], int, int)
	 */
	public void write(char[] cbuf, int off, int len) throws IOException {}

	public void writeErrorMessage(String msg) {
		redStream.println(formatMsg("ERROR", msg));
	}

	public void writeInfoMessage(String msg) {
		blueStream.println(formatMsg("INFO ", msg));
	}

	public void writeWarningMessage(String msg) {
		orangeStream.println(formatMsg("WARN ", msg));
	}

	private String formatMsg(String type, String msg) {
		Object[] msgParams = {new Date(), type, msg};
		return MessageFormat.format(MSG_FORMAT, msgParams);
	}
}
