/*
 * Holds the ordered command list and the default-output flag for one record editor filter.
 * RedProxy.load adds commands in document order, and both save methods iterate them back out in
 * that order. length and size both return the command count, and default output starts disabled.
 */
package com.dravitix.jpipe.filters.red;

import com.dravitix.jpipe.filters.FilterConfig;

import java.util.ArrayList;
import java.util.Iterator;

public class RedConfig extends FilterConfig {
  private ArrayList commands;
  private boolean defaultOutput;

  public RedConfig(String id) {
    super(id);
    this.commands = new ArrayList();
    this.defaultOutput = false;
  }

  public RedConfig() {
    this.commands = new ArrayList();
    this.defaultOutput = false;
  }

  public void setDefaultOutput(boolean flag) {
    this.defaultOutput = flag;
  }

  public boolean isDefaultOutputEnabled() {
    return defaultOutput;
  }

  public void addCommand(Command cmd) {
    commands.add(cmd);
  }

  public Command getCommand(int index) {
    return (Command) commands.get(index);
  }

  public final int length() {
    return commands.size();
  }

  public final int size() {
    return commands.size();
  }

  public Iterator iterator() {
    return commands.iterator();
  }
}
