/*
 * Builds a JFace wizard that collects the parts of one record-editor command and turns them into a
 * Command object. The type code given at construction, one of MainPage's constants, decides in
 * addPages which pages appear: each of the five types gets the address page, append and insert add
 * a text page, and substitute adds a regex page before its text page. The title has to be set with
 * setTitle before addPages runs, because the pages take it then. When the dialog finishes,
 * performFinish reads the same pages back, switching on the same type, and replaces the held
 * command, which the caller then collects with getCommand.
 */
package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.filters.red.Address;
import com.dravitix.jpipe.filters.red.Command;
import com.dravitix.jpipeapp.common.RegexPage;

import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

public class CommandWizard extends Wizard {
        
    private static final String ICON_PATH = "/icons/command048.gif";
    /**
     * Shared by every instance and loaded from the class path the first time a wizard is built, so
     * the icon is read only once.
     */
    private static ImageDescriptor defaultImage;
    
    public static final String ADDRESS_PAGE = "addressPage";
    public static final String TEXT_INPUT_PAGE = "textInputPage";
    
    
    /**
     * One of the MainPage type codes; any other value gives a wizard with no pages, and finishing
     * it leaves the command unchanged.
     */
    private int type;
    private Context context;
    /**
     * The command being edited, or null when a new one is being created; the pages are seeded from
     * it, and performFinish replaces it.
     */
    private Command command;
    
    private AddressPage addrPage;
    private TextInputPage tiPage;
    private RegexPage rxPage;
    
    private String title;
    
    
    public CommandWizard(Context context, int type, Command command) {
        super();
        this.type = type;
        this.context = context;
        this.command = command;
        
        if (defaultImage == null) {
            defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
        }
        
        setDefaultPageImageDescriptor(defaultImage);
        setWindowTitle(Messages.getString("CommandWizard.title"));
    }

    
    /**
     * Must be called before the dialog is created, since addPages copies this title into each
     * page; if it is never set, the pages get null.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    
    public static CommandWizard createAppendWizard(Context context, Command command) {
        return new CommandWizard(context, MainPage.APPEND, command);
    }
    
    public static CommandWizard createInsertWizard(Context context, Command command) {
        return new CommandWizard(context, MainPage.INSERT, command);
    }
    
    public static CommandWizard createDeleteWizard(Context context, Command command) {
        return new CommandWizard(context, MainPage.DELETE, command);
    }
    
    public static CommandWizard createOutputWizard(Context context, Command command) {
        return new CommandWizard(context, MainPage.OUTPUT, command);
    }
    
    public static CommandWizard createSubstWizard(Context context, Command command) {
        return new CommandWizard(context, MainPage.SUBSTITUTE, command);
    }
    
    public Context getContext() {
        return context;
    }
    
    
    /**
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages() {
        // With no command to edit, the address page starts empty; otherwise it is seeded with the
        // existing command's address.
        Address saddr = command == null ? null : command.getAddress();
        addrPage = new AddressPage(saddr);
        
        Pattern spattern;
        
        switch (type) {
        case MainPage.APPEND:
            addrPage.setTitle(title, "Specify address of the record to append text to");    //$NON-NLS-1$
            addPage(addrPage);
            
            tiPage = new TextInputPage(context, MainPage.APPEND, command);
            tiPage.setTitle(title, "Enter text to append");    //$NON-NLS-1$
            addPage(tiPage);
            
            break;
            
        case MainPage.INSERT:
            addrPage.setTitle(title, "Specify address of the record to insert text before");    //$NON-NLS-1$
            addPage(addrPage);
            
            tiPage = new TextInputPage(context, MainPage.INSERT, command);
            tiPage.setTitle(title, "Enter text to insert");    //$NON-NLS-1$
            addPage(tiPage);
            
            break;
            
        case MainPage.DELETE:
            addrPage.setTitle(title, "Specify address of the record to delete");    //$NON-NLS-1$
            addPage(addrPage);
            
            break;
            
        case MainPage.SUBSTITUTE:
            addrPage.setTitle(title, "Specify address of the record to perform substitution(s)");    //$NON-NLS-1$
            addPage(addrPage);
            
            // Same seeding rule as the address: the regex page starts from the existing pattern
            // only when editing.
            spattern = command == null ? null : command.getPattern();
            rxPage = new RegexPage(title, "Specify pattern within the current record to substitute", spattern);
            addPage(rxPage);
            
            tiPage = new TextInputPage(context, MainPage.SUBSTITUTE, command);
            tiPage.setTitle(title, "Enter replacement text or expression");    //$NON-NLS-1$
            addPage(tiPage);
            
            break;
            
        case MainPage.OUTPUT:
            addrPage.setTitle(title, "Specify address of the record to output");    //$NON-NLS-1$
            addPage(addrPage);
            
            break;
        }
    }
    
    
    /**
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public boolean performFinish() {
        // Each case reads back exactly the pages that addPages added for that type, so the two
        // switches must list the same pages per type.
        Address addr;
        String text;
        Pattern pattern;
        
        switch (type) {
        case MainPage.APPEND:
          addr = addrPage.getAddress();
            text = tiPage.getText();
            
            //append
            command = Command.createAppend(addr, text);
            break;
            
        case MainPage.INSERT:
            addr = addrPage.getAddress();
            text = tiPage.getText();
            
            //insert
            command = Command.createInsert(addr, text);
            break;
            
        case MainPage.DELETE:
            addr = addrPage.getAddress();
            
            //delete
            command = Command.createDelete(addr);
            break;
            
        case MainPage.SUBSTITUTE:
            addr = addrPage.getAddress();
            pattern = rxPage.getPattern();
            boolean global = tiPage.getGlobal();
            text = tiPage.getText();
            // The text page can supply either plain text or a compiled script; a non-null script
            // wins, so the substitution evaluates it instead of inserting the literal text.
            Script script = tiPage.getScript();
            
            //substitute
            if (script != null) {
                command = Command.createSubstitute(addr, pattern, script, global);
            }
            else {
                command = Command.createSubstitute(addr, pattern, text, global);
            }
            break;
            
        case MainPage.OUTPUT:
            addr = addrPage.getAddress();
            
            //output
            command = Command.createOutput(addr);
            break;
        }
        
        // Always accepts, so the dialog closes with OK; no input is checked here.
        return true;
    }


    /**
     * Returns the command passed to the constructor until performFinish has run, and the newly
     * built one afterwards.
     */
    public Command getCommand() {
        return command;
    }

}
