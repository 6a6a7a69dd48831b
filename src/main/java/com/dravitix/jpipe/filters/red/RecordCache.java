/*
 * Contract for a bounded record buffer with a separate read cursor; ListRecordCache implements it
 * over a linked list.
 */
package com.dravitix.jpipe.filters.red;

import java.util.ListIterator;

public interface RecordCache {
  boolean canAdd();

  void add(Record record);

  Record removeFirst();

  boolean canRead();

  void incrementReadPosition();

  void decrementReadPosition();

  void resetReadPosition();

  boolean isEmpty();

  Record getCurrent();

  ListIterator iterator();

  Record getLast();
}
