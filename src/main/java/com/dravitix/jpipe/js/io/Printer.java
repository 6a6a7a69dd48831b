package com.dravitix.jpipe.js.io;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.Pipe;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * The script's "out": print and println collect text, flush sends it downstream as one item.
 */
public class Printer
    extends ScriptableObject
{
    private Pipe sink;
    private StringBuffer buffer = new StringBuffer();

    public void jsConstructor(Object sink)
    {
        this.sink = (Pipe) ((sink instanceof Wrapper) ? ((Wrapper) sink).unwrap() : sink);
    }

    public String getClassName()
    {
        return "Printer";
    }

    public void jsFunction_print(String text)
    {
        buffer.append(text);
    }

    public void jsFunction_println(String text)
    {
        buffer.append(text).append('\n');
    }

    public boolean isFlushed()
    {
        return buffer.length() == 0;
    }

    /**
     * A closed downstream pipe drops the text; an interrupt is kept on the thread.
     */
    public void flush()
    {
        if (isFlushed())
            return;
        Item item = new Item(buffer.toString());
        buffer.setLength(0);
        try {
            sink.add(item);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ChannelClosedException ex) {
        }
    }
}
