/*
 * Sends one email per data item read from its input pipe, letting compiled scripts build each
 * message. run sets up a script engine with the execution context and helper functions, runs the
 * optional begin script, connects an SMTP transport with the configured host and credentials, then
 * loops: each non-event item is exposed to the action script as input, NF, NR, NNR and msg, and
 * the resulting message goes to all its recipients. The loop ends only through an exception; the
 * end script, engine exit and transport close then run in the finally block.
 */
package com.dravitix.jpipe.filters.email;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.js.Engine;
import com.dravitix.jpipe.js.email.MimeMessageExt;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Provider;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class Mailer implements Filter {

	/**
	 * Classpath resource of helper script functions; if it cannot be read, run carries on without
	 * them.
	 */
	private final static String JS_FUNCS = "com/dravitix/jpipe/filters/email/email.js";

	private MailerConfig config;

	public Mailer(MailerConfig config) {
		this.config = config;
	}

	public FilterConfig getConfig() {
		return config;
	}

	public void setConfig(MailerConfig config) {
		this.config = config;
	}

	/**
	 * Called before any script runs; an unreadable helper resource is ignored, while the
	 * reflection exceptions end run quietly through its catch blocks.
	 */
	private void defineGlobals(Engine engine, ExecutionContext ectx, Pipe source, Pipe sink) throws IllegalAccessException,
			InstantiationException, InvocationTargetException {

		engine.defineClasses();
		engine.defineGlobalContext(ectx);

		try {
			engine.execResource(JS_FUNCS);
		} catch (IOException ex) {
			// ignore
		}
	}

	//
	// defines locals variables for an event
	//
	private void defineLocals(Context ctx, Scriptable scope, Item it, MimeMessage msg) {
		Object fields[] = null;
		Object itemFields[] = it.getFields();
		// An item without fields gets input = [value, value], so NF is 1; with fields, input[0] is
		// the item's text and the fields follow, e.g. three fields give a four-slot array and NF
		// 3.
		if (itemFields == null) {
			fields = new Object[] { it.getValue(), it.getValue() };
		} else {
			fields = new Object[itemFields.length + 1];
			fields[0] = it.toString();
			System.arraycopy(itemFields, 0, fields, 1, itemFields.length);
		}

		// define NF
		scope.put("NF", scope, new Integer(fields.length - 1));

		// define input array
		Scriptable input = ctx.newArray(scope, fields);
		scope.put("input", scope, input);

		// .. if index is available set NR
		int index;
		// NR and NNR are only written when the item reports an index; otherwise the value set for
		// an earlier item stays in the shared scope.
		if ((index = it.getIndex()) != -1) {
			scope.put("NR", scope, new Integer(index));
		}

		// .. if cumulative index is available set NNR
		if ((index = it.getCumulativeIndex()) != -1) {
			scope.put("NNR", scope, new Integer(index));
		}

		// .. message to compose
		scope.put("msg", scope, new MimeMessageExt(msg));
	}

	public void run(ExecutionContext ctx, Pipe source, Pipe sink) {
		Engine engine = new Engine();
		Context context = engine.context;
		Scriptable scope = engine.scope;
		Properties props = new Properties();
		Session session = Session.getDefaultInstance(props);
		Transport transport = null;
		boolean ended = false;

		try {
			defineGlobals(engine, ctx, source, sink);

			Script beginStmt = config.getBeginStatement();
			if (beginStmt != null) {
				beginStmt.exec(context, scope);
			}

			transport = session.getTransport("smtp");
			transport.connect(config.getHostname(), config.getUsername(), config.getPassword());
			Script action = config.getAction();

			for (;;) {
				Item it = source.remove();
				// event items are skipped
				if (it.itemType() == ItemType.Event) {
					continue;
				}

				MimeMessage message = new MimeMessage(session);
				message.setSentDate(new Date());
				
				defineLocals(context, scope, it, message);
				action.exec(context, scope);
				// saveChanges updates the message headers before sending; the recipients are then
				// read from whatever the action script set.
				message.saveChanges();
				
				transport.sendMessage(message, message.getAllRecipients());
			}
		} catch (NoSuchProviderException ex) {
			StringBuffer sbuf = new StringBuffer();
			Provider[] providers = session.getProviders();
			for (int i = 0; i < providers.length; i++) {
				sbuf.append(providers[i].toString()).append(", ");
			}
			
			throw new RuntimeException(Messages.format("Mailer.noSuchProvider", 
					new Object[]{ex.getMessage(), sbuf.toString()}), ex);
		} catch (MessagingException ex) {
			throw new RuntimeException(Messages.format("Mailer.error", 
					new Object[]{ex.getMessage()}), ex);
		} catch (IllegalAccessException ex) {
			// Each of these five catches marks ended, the only case in which an error from the end
			// script is rethrown; a MessagingException instead becomes a RuntimeException and any
			// end-script error is dropped.
			ended = true; // ignore
		} catch (InstantiationException ex) {
			ended = true; // ignore
		} catch (InvocationTargetException ex) {
			ended = true; // ignore
		} catch (InterruptedException ex) {
			ended = true; // ignore
		} catch (ChannelClosedException ex) {
			ended = true; // ignore
		} finally {
			// The end statement runs even after a failure, and before the engine exits and the
			// transport is closed. Its own error is thrown last, and only when no error is on its
			// way out already, so that one stays the one reported.
			Script endStmt = config.getEndStatement();
			RuntimeException endError = null;
			try {
				if (endStmt != null) {
					endStmt.exec(context, scope);
				}
			} catch (RuntimeException ex) {
				endError = ex;
			}
			Engine.exit();
			try {
				if (transport != null) {
					transport.close();
				}
			} catch (MessagingException ex2) {
				// ignore
			}
			if (ended && (endError != null)) {
				throw endError;
			}
		}
	}
}
