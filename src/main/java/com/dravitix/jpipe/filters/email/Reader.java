/*
 * Reads every message from each configured mail store. For each message it either writes the
 * subject, first sender and sent date to the sink as one item, or runs a compiled action script on
 * it. run sets up a script engine with globals and a shared script resource, then runs the begin
 * script. For each store it connects, opens the named or default folder, walks the messages and
 * closes folder and store again. The end script, printer flush, engine exit and connection cleanup
 * all sit in a finally block, so they run however the loop ends.
 */
package com.dravitix.jpipe.filters.email;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.js.Engine;
import com.dravitix.jpipe.js.email.MimeMessageExt;
import com.dravitix.jpipe.js.io.Printer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Provider;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class Reader implements Filter {
	/**
	 * Classpath resource of script functions run in every engine after the globals are defined and
	 * before the begin script.
	 */
	private static final String JS_FUNCS = "com/dravitix/jpipe/filters/email/email.js";
	private ReaderConfig config;
	
	public Reader(ReaderConfig config) {
		this.config = config;
	}
	
	public FilterConfig getConfig() {
		return config;
	}
	
	public void setConfig(ReaderConfig config) {
		this.config = config;
	}
	
	/**
	 * Classes, the output bound to the sink and the execution context are defined before the
	 * resource executes; a missing or unreadable resource is skipped instead of failing the run.
	 */
	private void defineGlobals(Engine engine, ExecutionContext ectx, Pipe source, Pipe sink) throws 
		IllegalAccessException, InstantiationException, InvocationTargetException {
		engine.defineClasses();
		engine.defineOutput(sink);
		engine.defineGlobalContext(ectx);
		try {
			engine.execResource(JS_FUNCS);
		}catch(IOException ex) {
			//ignored
		}
	}
	
	/**
	 * Rebinds the global msg to a wrapper of the current message, so each action run sees only the
	 * message being handled; ctx is not used.
	 */
	private void defineLocals(Context ctx, Scriptable scope, MimeMessage msg) {
		scope.put("msg", scope, new MimeMessageExt(msg));
	}

	public void run(ExecutionContext ctx, final Pipe source, final Pipe sink) {
		Engine engine = new Engine();
		Context context = engine.context;
		Scriptable scope = engine.scope;
		// Stays null until the globals are set up, which the finally block checks before flushing.
		Printer printer = null;

		Properties props = new Properties();
		Session session = Session.getDefaultInstance(props);
		// Declared outside the try so the finally block can close whatever folder and store were
		// still open when an exception left the loop.
		Mailstore mstore = null;
		Store store = null;
		Folder folder = null;
		// Set when all stores were read or one of the quietly handled exceptions ended the run;
		// the finally block uses it to decide whether an end script error is rethrown.
		boolean ended = false;
		try {
			defineGlobals(engine, ctx, source, sink);
			printer = engine.getPrinter();

			// begin script
			Script script = config.getBeginStatement();
			if(script != null) {
				script.exec(context, scope);
			}

			// iterate over the mail stores
			Script action = config.getAction();
			int size = config.getNumStores();

			for(int i = 0; i < size; i++) {
				mstore = config.getStore(i);
				// The protocol name comes from the Type table, indexed by the store's type number;
				// a name the session has no provider for raises NoSuchProviderException, reported
				// below with the provider list.
				store = session.getStore(Mailstore.Type.stringRep[mstore.getType()]);
				
				try {
					store.connect(mstore.getHostname(), mstore.getUsername(), mstore.getPassword());
				}
				catch(AuthenticationFailedException ex) {
					// The message carries the host and username to identify which configured store
					// failed.
					throw new RuntimeException(Messages.format("Reader.authFailedError", 
							new Object[] {ex.getMessage(), mstore.getHostname(), mstore.getUsername()}), ex);
				}

				folder = null;
				// With no folder name configured the store's default folder is read.
				if(mstore.getFolderName() != null) {
					folder = store.getFolder(mstore.getFolderName());
				}
				else {
					folder = store.getDefaultFolder();
				}

				if(mstore.getReadOnly()) {
					folder.open(Folder.READ_ONLY);
				}
				else {
					folder.open(Folder.READ_WRITE);
				}
				
				int msgCount = folder.getMessageCount();
				// Mail message numbers start at 1, so the loop runs from 1 to the count inclusive;
				// an empty folder skips it.
				for(int msgNum = 1; msgNum <= msgCount; msgNum++) {
					MimeMessage msg = (MimeMessage)folder.getMessage(msgNum);
					if(action == null) {	// write the message details when there is no action
						Address[] addresses = msg.getFrom();
						// Empty strings replace a missing sender or date so every item has three
						// entries: subject, sender, date.
						String fromStr = "";
						if(addresses != null && addresses.length > 0) {
							fromStr = addresses[0].toString();
						}
						
						Date sentDate = msg.getSentDate();
						String sendDate = "";
						if(sentDate != null) {
							sendDate = sentDate.toString();
						}
						String[] arr = {msg.getSubject(), 
								fromStr,
								sendDate};
						sink.add(new Item(arr));
					}
					else {
						defineLocals(context, scope, msg);
						//message action
						action.exec(context, scope);
						
						// Output the action printed for this message is pushed out before the next
						// message is handled.
						if(!printer.isFlushed()) {
							printer.flush();
						}
					}
				}
				// A writable folder is closed with expunge set, so messages marked deleted during
				// the action are removed; read-only folders close without expunging.
				folder.close(!mstore.getReadOnly());
				store.close();
			}
			ended = true;
		}
		catch(NoSuchProviderException ex) {
			StringBuffer sbuf = new StringBuffer();
			// Each provider is followed by ", " in the list shown in the error message.
			Provider[] providers = session.getProviders();
			for(int i = 0; i < providers.length; i++) {
				sbuf.append(providers[i].toString()).append(", ");
			}
			throw new RuntimeException(Messages.format("Reader.noSuchProvider", new Object[] {ex.getMessage(), sbuf.toString()}), ex);
		}
		catch(MessagingException ex) {
			throw new RuntimeException(Messages.format("Reader.error", new Object[] {ex.getMessage()}), ex);
		}
		catch(InterruptedException ex) {
			// Interrupts, reflection failures from defineGlobals and a closed channel end the run
			// quietly; marking it ended lets an end script error still be thrown.
			ended = true; //ignored
		}
		catch(IllegalAccessException ex) {
			ended = true; //ignored
		}
		catch(InstantiationException ex) {
			ended = true; //ignored
		}
		catch(InvocationTargetException ex) {
			ended = true; //ignored
		}
		catch(ChannelClosedException ex) {
			ended = true; //ignored
		}
		finally {
			// end script
			Script script = config.getEndStatement();
			// Being in finally, the end script runs even after an error or a closed channel. Its own
			// error is thrown last, and only when no error is on its way out already.
			RuntimeException endError = null;
			try {
				if(script != null) {
					script.exec(context, scope);
				}
			}
			catch(RuntimeException ex) {
				endError = ex;
			}

			//flush; the printer is null when the globals could not be set up
			if(printer != null && !printer.isFlushed()) {
				printer.flush();
			}
			// Called after the flush so output is not lost when the engine is left.
			Engine.exit();
			
			//close connections
			try {
				if(folder != null && folder.isOpen()) {
					// mstore is never null here, since folder is only assigned after mstore in the
					// loop.
					folder.close(!mstore.getReadOnly());	
				}
				
				if(store != null && store.isConnected()) {
					store.close();
				}
			}
			catch(MessagingException ex) {
				//ignored
			}
			if(ended && endError != null) {
				throw endError;
			}
		}
	}
}
