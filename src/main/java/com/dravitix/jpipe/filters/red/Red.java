package com.dravitix.jpipe.filters.red;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.js.Engine;

import java.util.Iterator;

/**
 * The record editor. Each record runs through the commands whose address matches it; an edited
 * record goes on as its new text, a deleted one is dropped, and an untouched one goes on as it
 * came only when default output is on. One record is held back, so that the last record of each
 * file is known when the end-of-file event (or the end of input) arrives; events are passed on.
 */
public class Red implements Filter {
  private RedConfig config;

  public Red(RedConfig config) {
    this.config = config;
  }

  public void setConfig(RedConfig config) {
    this.config = config;
  }

  public FilterConfig getConfig() {
    return config;
  }

  public void run(ExecutionContext ctx, Pipe source, Pipe sink) {
    // The scripts of substitute commands run in this thread's context.
    Engine engine = new Engine();
    RecordCache cache = new ListRecordCache(1);
    try {
      try {
        while (true) {
          Item item = source.remove();
          if (item.itemType() != ItemType.Data) {
            flush(engine, cache, sink);
            sink.add(item);
            continue;
          }
          if (!cache.canAdd()) {
            edit(engine, cache.removeFirst(), sink);
          }
          Record record = new Record();
          record.reset(item);
          cache.add(record);
        }
      } catch (ChannelClosedException ex) {
        // end of input: the held record is the last one
        flush(engine, cache, sink);
      }
    } catch (InterruptedException ex) {
    } catch (ChannelClosedException ex) {
    } finally {
      Engine.exit();
    }
  }

  /**
   * Edits the held record as the last of its file, and closes open ranges and windows.
   */
  private void flush(Engine engine, RecordCache cache, Pipe sink)
      throws InterruptedException, ChannelClosedException {
    if (!cache.isEmpty()) {
      cache.getLast().setLastRecord(true);
      edit(engine, cache.removeFirst(), sink);
    }
    for (Iterator it = config.iterator(); it.hasNext(); ) {
      ((Command) it.next()).getAddress().reset();
    }
  }

  private void edit(Engine engine, Record record, Pipe sink)
      throws InterruptedException, ChannelClosedException {
    for (Iterator it = config.iterator(); it.hasNext(); ) {
      Command cmd = (Command) it.next();
      if (cmd.getAddress().matches(record)) {
        cmd.apply(engine.context, engine.scope, record);
      }
    }
    if (record.isDeleted()) {
      return;
    }
    if (record.applied()) {
      sink.add(new Item(record.getData().toString()));
    } else if (config.isDefaultOutputEnabled()) {
      sink.add(record.getItem());
    }
  }
}
