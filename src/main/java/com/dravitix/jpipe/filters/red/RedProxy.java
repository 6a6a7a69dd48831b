/*
 * Connects the record editor's configuration to XML. load reads the default-output option and each
 * command element into a new RedConfig, and the save methods write the same structure as text or
 * DOM. getFilter builds a Red from the current config the first time and then returns that
 * instance. Each load or save enters a Rhino Context and exits it in finally, because Command
 * compiles and renders expression scripts through it, and afterwards proxy and config are both
 * marked clean.
 */
package com.dravitix.jpipe.filters.red;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.xml.XLookup;

import java.io.PrintStream;
import java.util.Iterator;

import javax.xml.transform.TransformerException;

import org.mozilla.javascript.Context;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedProxy extends FilterProxy {
  protected RedProxy() {
  }

  public void setConfig(FilterConfig config) {
    super.setConfig(config);
    // A filter already built by getFilter is reused, so it must receive the new config here as
    // well.
    if (filter != null) {
      ((Red)filter).setConfig((RedConfig)config);
    }
  }

  public Filter getFilter()
      throws FilterInitException {
    if (filter != null) {
      return filter;
    }

    filter = new Red((RedConfig)config);
    return filter;
  }

  public boolean isSource() {
    return false;
  }

  public boolean isSink() {
    return false;
  }

  public void load(XLookup lookup)
      throws FilterInitException {
    Context context = Context.enter();
    try {
      RedConfig redConfig;
      redConfig = new RedConfig(getId());

      Node node = lookup.selectSingleNode("options/@default-output");
      String s;
      // Boolean.valueOf yields true only for "true" in any case; a value such as "yes" turns
      // default output off.
      if (node != null && (s = node.getNodeValue()) != null && s.length() > 0) {
        redConfig.setDefaultOutput(Boolean.valueOf(s).booleanValue());
      } else {
        redConfig.setDefaultOutput(false);
      }

      NodeList nlist = lookup.selectNodeList("command");
      int size = nlist.getLength();
      for (int i = 0; i < size; i++) {
        Node curr = nlist.item(i);
        // Each command node becomes the lookup context so that Command's relative queries resolve
        // under it.
        lookup.push(curr);
        redConfig.addCommand(new Command(context, lookup));
        lookup.pop();
      }

      // The config is replaced only after every command has parsed, so an exception leaves the
      // previous config in place.
      this.config = redConfig;

      dirty = false;
      this.config.setDirty(false);
    } catch (TransformerException ex) {
      throw new FilterInitException(ex);
    } finally {
      Context.exit();
    }
  }

  public void save(PrintStream out) throws FilterSaveException {
    Context ctx = Context.enter();

    try {
      RedConfig redConfig = (RedConfig)this.config;
      out.print("<options default-output=\""
          + redConfig.isDefaultOutputEnabled() + "\"" + "/>\n");
      Iterator it = redConfig.iterator();
      Command cmd;

      while (it.hasNext()) {
        cmd = (Command)it.next();
        cmd.save(ctx, out);
      }

      dirty = false;
      this.config.setDirty(false);
    } finally {
      Context.exit();
    }
  }

  public void save(Element confElement) {
    Context ctx = Context.enter();

    try {
      RedConfig redConfig = (RedConfig)this.config;
      Document doc = confElement.getOwnerDocument();
      Element e = doc.createElement("options");
      e.setAttribute("default-output", Boolean.toString(redConfig.isDefaultOutputEnabled()));
      confElement.appendChild(e);
      Iterator it = redConfig.iterator();
      Command cmd;

      while (it.hasNext()) {
        cmd = (Command)it.next();
        cmd.save(ctx, confElement);
      }

      dirty = false;
      this.config.setDirty(false);
    } finally {
      Context.exit();
    }
  }
}
