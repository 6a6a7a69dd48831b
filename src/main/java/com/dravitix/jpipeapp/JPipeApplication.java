/*
 * Entry point run by the Eclipse platform. It initializes the back end from the install location,
 * creates the SWT display, shares a Courier text font through the display's data map, and runs the
 * workbench with JPipeWorkbenchAdvisor until it closes. Whatever the outcome, the finally block
 * shuts the back end down and then disposes the font and the display. A workbench restart request
 * maps to EXIT_RESTART, and every other return code maps to EXIT_OK.
 */
package com.dravitix.jpipeapp;

import com.dravitix.jpipe.admin.Shutdown;
import com.dravitix.jpipe.admin.Startup;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Application class.
 */

public class JPipeApplication implements IPlatformRunnable {

    /**
     * Bundle Id.
     */
    public static final String ID_BUNDLE = "com.dravitix.ferrite";

    /**
     * Javascript engine context key.
     */
    public static final String ID_CONTEXT = "jscontext";

    /**
     * Text Font key.
     */
    public static final String ID_TEXTFONT = "textFont";

    /**
     * Image folder key.
     */
    public static final String ID_IMAGES = "images";

    /**
     * Converts a file location URL to a path.
     */
    private String locationToPath(String location) {
        // Strips only a leading file: scheme; for example, file:/opt/app/ becomes /opt/app/, and a
        // value without that prefix is returned unchanged.
        return (location.replaceFirst("^file:", ""));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
     */
    public Object run(Object arg0) throws Exception {
        // Startup.initialize has to run before the workbench starts, because the advisor's
        // preStartup reads Startup's errors and engine.
        String instLocation = System.getProperty("osgi.install.area");
        Startup.initialize(locationToPath(instLocation));

        WorkbenchAdvisor workbenchAdvisor = new JPipeWorkbenchAdvisor();
        Display display = PlatformUI.createDisplay();

        Font textFont = null;
        try {
            // Stored under ID_TEXTFONT so other code can fetch it with display.getData; it is
            // disposed only in the finally block, after the workbench has ended.
            textFont = new Font(display, "COURIER", 10, SWT.NORMAL);
            display.setData(ID_TEXTFONT, textFont);

            int returnCode = PlatformUI.createAndRunWorkbench(display,
                    workbenchAdvisor);

            if (returnCode == PlatformUI.RETURN_RESTART) {
                return IPlatformRunnable.EXIT_RESTART;
            }
            return IPlatformRunnable.EXIT_OK;

        } finally {
            Shutdown.shutdown();
            if (textFont != null) {
                textFont.dispose();
            }
            display.dispose();
        }
    }

}
