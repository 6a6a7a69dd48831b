/*
 * Passes on only those pipe items whose Soundex code agrees closely enough with one of a set of
 * pattern codes. Patterns are encoded once, by a constructor or addPattern, and held either in
 * singleEncoded, for one pattern, or in encodedPatterns, for several. run reads items from the
 * source pipe, encodes each item's string form and adds it to the sink when enough code positions
 * match. The tolerance arrives as a percentage and becomes a count of matching positions.
 */
package com.dravitix.jpipe.filters.soundex;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.codec.language.Soundex;

public class SoundexFilter implements Filter {
    private Soundex soundex;

    /**
     * Raw list of code strings, used when patterns are held as a list; run turns a one-entry list
     * back into singleEncoded.
     */
    private ArrayList encodedPatterns;

    private String singleEncoded;

    /**
     * Minimum count of agreeing code positions an item needs; zero passes every item, since diff
     * never returns less.
     */
    private int tolerance;

    public SoundexFilter(String pattern, int tolerance) {
        soundex = new Soundex();
        // 75 / 25.0 = 3.0 rounds to 3; 60 gives 2.4, rounded to 2; 100 gives 4, so every position
        // must agree.
        this.tolerance = Math.round((float) (tolerance / 25.0));

        singleEncoded = soundex.soundex(pattern);
    }

    public SoundexFilter(int tolerance) {
        soundex = new Soundex();
        this.tolerance = Math.round((float) (tolerance / 25.0));
    }

    public SoundexFilter(String[] patterns, int tolerance) {
        soundex = new Soundex();
        this.tolerance = Math.round((float) (tolerance / 25.0));

        // Two or more patterns go into the list, duplicates included; a single one goes into
        // singleEncoded.
        if (patterns.length > 1) {
            encodedPatterns = new ArrayList();

            for(int i = 0; i < patterns.length; i++) {
                encodedPatterns.add(soundex.soundex(patterns[i]));
            }

        } else {
            singleEncoded = soundex.soundex(patterns[0]);
        }
    }

    public FilterConfig getConfig() {
        return null;
    }

    public void addPattern(String pattern) {
        String encoded = soundex.soundex(pattern);

        if (encodedPatterns == null && singleEncoded == null) {
            singleEncoded = encoded;
            return;
        }

        // On the second pattern the held single code becomes the list's first entry, so the
        // duplicate check below also sees it.
        if (encodedPatterns == null) {
            encodedPatterns = new ArrayList();

            encodedPatterns.add(singleEncoded);
            singleEncoded = null;
        }

        for(Iterator i = encodedPatterns.iterator(); i.hasNext();) {

           if (encoded.equals(i.next().toString())) {
               return;
           }
        }

        encodedPatterns.add(encoded);
    }

    public final boolean isSource() {
        return false;
    }

    public final boolean isSink() {
        return false;
    }

    /**
     * Counts the positions where both codes hold the same character, up to the shorter length; a
     * null code gives 0. For example, R163 (Robert) against R150 (Rubin) agree at R and 1, giving
     * 2, which fails a tolerance of 3.
     */
    private final int diff(String es1, String es2) {
        if (es1 == null || es2 == null) {
            return 0;
        }

        int lengthToMatch = Math.min(es1.length(), es2.length());
        int diff = 0;

        for (int i = 0; i < lengthToMatch; i++) {
            if (es1.charAt(i) == es2.charAt(i)) {
                diff++;
            }
        }

        return diff;
    }

    public void run(ExecutionContext ctx, Pipe source, Pipe sink) {
        if (singleEncoded == null && encodedPatterns.size() == 1) {
            singleEncoded = encodedPatterns.get(0).toString();
            encodedPatterns = null;
        }

        try {
            // Loops until the source pipe throws; an interrupt or a closed channel ends run
            // quietly.
            while (true) {
                Item it = source.remove();
                String s = it.toString();

                final String e = soundex.soundex(s);

                if (singleEncoded == null) {
                    // There are multiple encoded patterns we're comparing
                    // against.
                    for (Iterator iter = encodedPatterns.iterator(); iter.hasNext();) {
                        String p = iter.next().toString();

                        // Stops at the first close pattern, so each item reaches the sink at most
                        // once.
                        if (diff(e, p) >= tolerance) {
                            sink.add(it);
                            break;
                        }
                    }
                } else {
                    if (diff(singleEncoded, e) >= tolerance) {
                        sink.add(it);
                    }
                }
            }

        } catch (InterruptedException ex) {
        } catch (ChannelClosedException ex) {
        }

    }
}
