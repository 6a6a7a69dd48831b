/*
 * Creates a fresh MailerProxy on each call to create and links it back to this factory; ID holds
 * its identifier string.
 */
package com.dravitix.jpipe.filters.email;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

public class MailerFactory extends FilterFactory {

	public static final String ID = "com.dravitix.jpipe.email.mailer";
	
	public FilterProxy create() {
		FilterProxy proxy = new MailerProxy();
		proxy.setFactory(this);
		return proxy;
	}
}
