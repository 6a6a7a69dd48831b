/*
 * Holds one shared message console and four colored output streams in static fields, for error,
 * info, warning and debug text. initialize creates, registers and shows the console once; later
 * calls return at once because systemConsole is already set. Each print method checks its stream
 * for null, so messages sent before initialize has run are dropped without notice.
 * getSystemConsole runs initialize on demand before returning the console.
 */
package com.dravitix.jpipeapp.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Singleton to print messages to message console view
 */

public abstract class ConsoleLogger
{
    public static MessageConsole  systemConsole;
    public static MessageConsoleStream errorStream;
    public static MessageConsoleStream infoStream;
    public static MessageConsoleStream warnStream;
    public static MessageConsoleStream debugStream;

    public static void initialize()
    {
        // systemConsole also serves as the flag that initialization is done.
        if (systemConsole != null)
        {
            return;
        }

        systemConsole = new MessageConsole(Messages.getString("ConsoleLogger.title"), null);
        ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { systemConsole });
        ConsolePlugin.getDefault().getConsoleManager().showConsoleView(systemConsole);
        errorStream = systemConsole.newMessageStream();
        infoStream  = systemConsole.newMessageStream();
        warnStream  = systemConsole.newMessageStream();
        debugStream = systemConsole.newMessageStream();

        // The font and colors are applied only when this runs on a thread with a current Display;
        // elsewhere the streams keep their default colors.
        Display dpy = Display.getCurrent();

        if (dpy != null)
        {
            // Display data under the key textFont must hold a Font or the cast fails; when no data
            // is stored, the console font is left unchanged.
            Font font = (Font) dpy.getData("textFont");

            if (font != null)
            {
                systemConsole.setFont(font);
            }

            errorStream.setColor(dpy.getSystemColor(SWT.COLOR_RED));
            infoStream.setColor(dpy.getSystemColor(SWT.COLOR_GREEN));
            warnStream.setColor(dpy.getSystemColor(SWT.COLOR_BLUE));
            debugStream.setColor(dpy.getSystemColor(SWT.COLOR_GRAY));
        }
    }

    public static MessageConsole getSystemConsole()
    {
        initialize();
        return systemConsole;
    }

    public static void error(String message)
    {
        if (errorStream != null)
        {
            errorStream.println(message);
        }
    }

    public static void info(String message)
    {
        if (infoStream != null)
        {
            infoStream.println(message);
        }
    }

    public static void warn(String message)
    {
        if (warnStream != null)
        {
            warnStream.println(message);
        }
    }

    public static void debug(String message)
    {
        if (debugStream != null)
        {
            debugStream.println(message);
        }
    }
}
