/*
 * Passes on only the items whose text contains a match for the pattern or, with invertSearch set,
 * only those without one.
 */
package com.dravitix.jpipe.filters.grep;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Grep implements Filter {

	private Pattern pattern;
	private boolean invertSearch = false;

	public Grep(String pattern) {
		this.pattern = Pattern.compile(pattern);
	}

	public Grep(Pattern pattern) {
		this.pattern = pattern;
	}

	public FilterConfig getConfig() {
		return null;
	}

	public void setInvertSearch(boolean flag) {
		invertSearch = flag;
	}

	public final boolean isSource() {
		return false;
	}

	public final boolean isSink() {
		return false;
	}

	/**
	 * Runs until the source pipe throws InterruptedException or ChannelClosedException, both of
	 * which end the method quietly. The inverted loop never falls through, so the plain loop below
	 * runs only when invertSearch is false.
	 */
	public void run(ExecutionContext ctx, Pipe source, Pipe sink) {
		try {
			String str;
			if (invertSearch) {
				do {
					Item item = source.remove();
					str = item.toString();
					Matcher mstmt = pattern.matcher(str);
					// find accepts a match anywhere in the text, so the pattern "b" passes the
					// item "abc".
					if (!mstmt.find()) {
						sink.add(item);
					}
				} while (true);
			}
			do {
				Item item = source.remove();
				str = item.toString();
				Matcher mstmt = pattern.matcher(str);
				if (mstmt.find()) {
					sink.add(item);
				}
			} while (true);
		} catch (InterruptedException ex) {
		} catch (ChannelClosedException ex) {
		}
	}
}
