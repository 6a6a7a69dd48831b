/*
 * Configures the workbench for the application: the opening perspective, window size and title,
 * menu bar and cool bar contents, and the startup and shutdown hooks. Registration state drives
 * several of these choices: licensed installs get New, Import, the pipeline menu and saved window
 * state, and the title shows an evaluation countdown or an expiry note. preStartup aborts with an
 * error if Startup collected any errors; otherwise it publishes the script context on the display.
 * fillActionBars assembles the bars from the private create methods. postStartup and preShutdown
 * show the register and quit dialogs unless the install is both licensed and registered.
 */
package com.dravitix.jpipeapp;

import com.dravitix.jpipe.admin.Registration;
import com.dravitix.jpipe.admin.Startup;
import com.dravitix.jpipeapp.common.ConsoleLogger;
import com.dravitix.jpipeapp.common.ErrorDialog;
import com.dravitix.jpipeapp.common.QuitDialog;
import com.dravitix.jpipeapp.common.RegisterDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.commands.ActionHandler;
import org.eclipse.ui.commands.HandlerSubmission;
import org.eclipse.ui.commands.Priority;
import org.mozilla.javascript.Context;

/**
 * Workbench advisor.
 */
public class JPipeWorkbenchAdvisor extends WorkbenchAdvisor {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.application.WorkbenchAdvisor#getInitialWindowPerspectiveId()
     */
    public String getInitialWindowPerspectiveId() {
        // Id of the perspective the workbench opens in the first window.
        return "com.dravitix.jpipeapp.perspective"; //$NON-NLS-1$
    }

    /**
     * Creates file menu.
     * 
     * @param window window
     * @return menu manager
     */
    private MenuManager createFileMenu(IWorkbenchWindow window) {

        MenuManager menu = new MenuManager(Messages.getString("Filemenu.label"),
                IWorkbenchActionConstants.M_FILE);
        // Group markers are named slots where contributed actions can be inserted, and the order
        // of the add calls is the order shown in the menu.
        menu.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));

        // New and Import appear only for licensed installs; the rest of the File menu is the same
        // either way.
        if (Registration.isLicensed()) {

            IAction action = ActionFactory.NEW.create(window);
            action.setText(Messages.getString("NewmenuItem.label")); //$NON-NLS-1$

            menu.add(action);

            menu.add(ActionFactory.IMPORT.create(window));
        }
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        // Custom slot named new.ext, placed after MB_ADDITIONS and ahead of the save actions.
        menu.add(new GroupMarker("new.ext"));
        menu.add(new Separator());
        menu.add(ActionFactory.SAVE.create(window));
        menu.add(ActionFactory.SAVE_AS.create(window));
        menu.add(ActionFactory.SAVE_ALL.create(window));
        menu.add(ContributionItemFactory.REOPEN_EDITORS.create(window));
        menu.add(new Separator());
        IAction quitAction = ActionFactory.QUIT.create(window);
        // Registers the quit action as the handler for its command id, so key bindings for that
        // command run it; the null part id, shell and site leave the submission unrestricted by
        // any of them, at medium priority.
        window.getWorkbench().getCommandSupport().addHandlerSubmission(
                new HandlerSubmission(null, null, null, quitAction.getActionDefinitionId(),
                        new ActionHandler(quitAction), Priority.MEDIUM));
        menu.add(quitAction);
        menu.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));
        return menu;
    }

    /**
     * Creates edit menu.
     * 
     * @param window window
     * @return menu manager
     */
    private MenuManager createEditMenu(IWorkbenchWindow window) {
        MenuManager menu = new MenuManager(Messages.getString("Editmenu.label"),
                IWorkbenchActionConstants.M_EDIT);
        menu.add(new GroupMarker(IWorkbenchActionConstants.EDIT_START));
        menu.add(ActionFactory.UNDO.create(window));
        menu.add(ActionFactory.REDO.create(window));
        menu.add(new Separator());
        menu.add(ActionFactory.CUT.create(window));
        menu.add(ActionFactory.COPY.create(window));
        menu.add(ActionFactory.PASTE.create(window));
        menu.add(ActionFactory.DELETE.create(window));
        menu.add(new Separator());
        menu.add(ActionFactory.SELECT_ALL.create(window));
        menu.add(new GroupMarker(IWorkbenchActionConstants.EDIT_END));
        // Unlike in the File menu, the additions slot here is a Separator, so contributed items
        // are drawn below a divider.
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        return menu;
    }

    /**
     * Adds menu actions for a perspective .
     * 
     * @param window window
     * @param menu menu
     */
    private void addPerspectiveActions(IWorkbenchWindow window, MenuManager menu) {
        MenuManager showViewMenuMgr = new MenuManager("Show View", "showView");

        // The submenu is filled by the workbench's short list of views for the current
        // perspective, not by fixed items.
        IContributionItem showViewMenu = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
        showViewMenuMgr.add(showViewMenu);

        menu.add(showViewMenuMgr);
    }

    /**
     * Creates window menu.
     * 
     * @param window window
     * @return the menu
     */
    private MenuManager createWindowMenu(IWorkbenchWindow window) {
        MenuManager menu = new MenuManager(Messages.getString("Windowmenu.label"),
                IWorkbenchActionConstants.M_WINDOW);

        menu.add(ActionFactory.OPEN_NEW_WINDOW.create(window));
        menu.add(new Separator());
        addPerspectiveActions(window, menu);
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

        // Lists the open workbench windows as items at the end of the menu.
        menu.add(ContributionItemFactory.OPEN_WINDOWS.create(window));
        return menu;
    }

    /**
     * Creates pipeline menu.
     * 
     * @param window window
     * @return the menu
     */
    private MenuManager createPipelineMenu(IWorkbenchWindow window) {
        MenuManager menu = new MenuManager(Messages.getString("Createpipeline.label"),
                "pipeline");

        // The menu holds only empty group markers, so its items come entirely from contributions
        // aimed at the pipeline id or these groups.
        menu.add(new GroupMarker("fileMenu"));
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        return menu;
    }

    /**
     * Creates help menu.
     * 
     * @param window window
     * @return the menu
     */
    private MenuManager createHelpMenu(IWorkbenchWindow window) {
        MenuManager menu = new MenuManager(Messages.getString("Helpmenu.label"),
                IWorkbenchActionConstants.M_HELP);

        // Returned empty; any items must come from contributions to M_HELP.
        return menu;
    }

    /**
     * Creates file bar.
     * 
     * @param window window
     */
    private void createFileBar(IWorkbenchWindow window, ICoolBarManager coolBar) {
        // Each tool bar takes the cool bar's style, and ActionFactory creates new action instances
        // here, separate from the ones in the File menu.
        IToolBarManager toolBar = new ToolBarManager(coolBar.getStyle());
        toolBar.add(ActionFactory.SAVE.create(window));
        toolBar.add(ActionFactory.SAVE_ALL.create(window));
        coolBar.add(toolBar);
    }

    /**
     * Creates edit bar.
     * 
     * @param window window
     */
    private void createEditBar(IWorkbenchWindow window, ICoolBarManager coolBar) {
        IToolBarManager toolBar = new ToolBarManager(coolBar.getStyle());
        toolBar.add(ActionFactory.COPY.create(window));
        toolBar.add(ActionFactory.CUT.create(window));
        toolBar.add(ActionFactory.PASTE.create(window));
        toolBar.add(ActionFactory.DELETE.create(window));
        coolBar.add(toolBar);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.application.WorkbenchAdvisor#initialize(org.eclipse.ui.application.IWorkbenchConfigurer)
     */
    public void initialize(IWorkbenchConfigurer configurer) {
        // Only licensed installs keep and restore the window layout between sessions.
        if (Registration.isLicensed()) {
            configurer.setSaveAndRestore(true);
        }
    }

    public void preStartup() {
        ArrayList errors = Startup.getErrors();
        // Errors gathered by Startup.initialize are joined one per line, shown in a dialog with no
        // parent shell, and then thrown as a RuntimeException carrying the same text.
        if (!errors.isEmpty()) {
            StringBuffer sbuf = new StringBuffer();
            for (Iterator it = errors.iterator(); it.hasNext();) {
                sbuf.append(it.next().toString()).append("\n");
            }
            MessageDialog.openError(null, Messages.getString("startupError.1.title"), sbuf
                    .toString());
            throw new RuntimeException(sbuf.toString());
        }

        // Publishes the script engine's Context under ID_CONTEXT so UI code can reach it through
        // display.getData.
        Context context = Startup.getEngine().context;
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.setData(JPipeApplication.ID_CONTEXT, context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.application.WorkbenchAdvisor#preWindowOpen(org.eclipse.ui.application.IWorkbenchWindowConfigurer)
     */
    public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {
        super.preWindowOpen(configurer);

        configurer.setInitialSize(new Point(800, 600));
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        String licenseInfo = "";

        // There are three title cases: registered adds nothing, evaluation adds text such as
        // [Evaluation: 12 days left], and anything else adds [Trial Expired].
        if (Registration.isRegistered()) {
            licenseInfo = "";
        } else if (Registration.isEvaluationVersion()) {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("[Evaluation: ").append(Registration.getDaysLeft()).append(" days left]");
            licenseInfo = sbuf.toString();
        } else {
            licenseInfo = "[Trial Expired]";
        }
        // The product name, the majorVersion and minorVersion product properties and the license
        // note fill the ProductShortName pattern in that order.
        configurer.setTitle(Messages.format("ProductShortName", new Object[] {
                Platform.getProduct().getName(), Platform.getProduct().getProperty("majorVersion"),
                Platform.getProduct().getProperty("minorVersion"), licenseInfo }));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.application.WorkbenchAdvisor#fillActionBars(org.eclipse.ui.application.IWorkbenchWindow,
     *      org.eclipse.ui.application.IActionBarConfigurer, int)
     */
    public void fillActionBars(IWorkbenchWindow window, IActionBarConfigurer configurer, int flags) {

        // Each flag bit is tested on its own, so one call can fill the menu bar, the cool bar, or
        // both.
        if ((flags & FILL_MENU_BAR) != 0) {
            IMenuManager menuBar = configurer.getMenuManager();
            menuBar.add(createFileMenu(window));
            menuBar.add(createEditMenu(window));

            // The menu order is File, Edit, then Pipeline for licensed installs only, then Help.
            if (Registration.isLicensed()) {
                menuBar.add(createPipelineMenu(window));
            }
            menuBar.add(createHelpMenu(window));
        }

        if ((flags & FILL_COOL_BAR) != 0) {
            ICoolBarManager coolBar = configurer.getCoolBarManager();
            createFileBar(window, coolBar);
            createEditBar(window, coolBar);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.application.WorkbenchAdvisor#postStartup()
     */
    public void postStartup() {
        // The console logger is set up first, before any registration dialog opens.
        ConsoleLogger.initialize();
        if (Registration.isLicensed()) {
            if (Registration.isRegistered()) {
                return;
            }
            RegisterDialog dlg = new RegisterDialog();
            // The result of open() is not checked, so postStartup ends the same way whatever the
            // dialog returns.
            dlg.open();
        } else {
            new RegisterDialog().open();

        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.application.WorkbenchAdvisor#eventLoopException(java.lang.Throwable)
     */
    public void eventLoopException(Throwable t) {
        // Any throwable escaping the UI event loop is shown in an ErrorDialog built from it.
        new ErrorDialog(t).open();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.application.WorkbenchAdvisor#preShutdown()
     */
    public boolean preShutdown() {
        if (Registration.isLicensed()) {
            if (Registration.isRegistered()) {
                return true;
            } else {
                QuitDialog dlg = new QuitDialog();
                dlg.open();
            }
        } else {
            new QuitDialog().open();
        }
        // Every path returns true, so the quit dialog can inform the user but never cancels
        // shutdown.
        return true;
    }
}
