package com.dravitix.jpipe.filters.fsplit;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Splits each incoming item's text into fields and sends them on as one array-backed Item per
 * input item.
 */
public class FieldSplitter implements Filter {

	private FieldSplitterConfig config;

	public FieldSplitter(FieldSplitterConfig config) {
		this.config = config;
	}

	public void setConfig(FieldSplitterConfig config) {
		this.config = config;
	}

	public FilterConfig getConfig() {
		return config;
	}

	private void doRegexBased(
		ExecutionContext ctx, 
		Pipe source, Pipe sink) {

		// Both loops below end only by exception. A closed channel or an interrupt ends the filter
		// quietly.
		try {
			int count;
			int maxfields = config.getMaxFields();
            // if there is just one field, we don't need to split it into
            // any fields
            if (maxfields == 1) {
                // With a single field nothing is split, and items pass through as they are rather
                // than wrapped in an array.
                while (true) {
                    sink.add(source.remove());
                }
            } else {
                int pos_b, pos_e, pos_c;
                ArrayList fields = new ArrayList();
                // One Matcher is created and then reset for every item, so none is allocated per
                // line.
                Matcher mstmt = config.getRegex().getSeparator().matcher("");
                while (true) {
                    Item item = source.remove();
                    // events, such as end of file, go on as they are
                    if (item.itemType() != ItemType.Data) {
                        sink.add(item);
                        continue;
                    }
                    String str = item.toString();
                    mstmt.reset(str);
                    fields.clear();
                    pos_b = 0;
                    count = 0;
                    // Each separator match closes the field before it, and pos_b moves past the
                    // match (also when the limit ends the loop). With \s+, "a  b c" gives "a", "b"
                    // and the remainder "c". A leading separator yields an empty first field.
                    for (pos_e = 0; mstmt.find(); pos_b = mstmt.end()) {
                        count++;
                        pos_e = mstmt.start();
                        fields.add(str.substring(pos_b, pos_e));

                        // A positive limit stops after maxfields-1 splits so the rest becomes the
                        // last field. maxfields 3 on "a b c d" gives "a", "b", "c d". Zero or less
                        // means no limit.
                        if (maxfields > 0) { 
                            if (count == maxfields -1) {
                                pos_b = mstmt.end();
                                break;
                            }
                        }
                    }
                    pos_c = str.length();
                    // The tail is added only if non-empty, so a trailing separator adds no empty
                    // last field.
                    if ((pos_c - pos_b) > 0) {
                        fields.add(str.substring(pos_b, pos_c));
                    }
                    sink.add(new Item(fields.toArray()));
                }
            }
		} catch (InterruptedException ex) {
		} catch (ChannelClosedException ex) {
		}
	}

	public void run(ExecutionContext ctx, Pipe source, Pipe sink) {
		switch (config.getType()) {
		case SplitterType.Regex:
			doRegexBased(ctx, source, sink);
			break;
		default:
			throw new IllegalArgumentException(
				"Unsupported type of field split" + config.getType());
		}
	}
}
