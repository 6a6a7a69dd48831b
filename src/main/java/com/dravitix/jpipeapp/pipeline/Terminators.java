package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipeapp.filters.console.ConsoleProxy;
import com.dravitix.jpipeapp.filters.table.TableProxy;

/**
 * The default terminators, in the order of the pipeline pages' radio buttons.
 */
public class Terminators {
	public static final Class[] proxyClasses = { ConsoleProxy.class, TableProxy.class };
}
