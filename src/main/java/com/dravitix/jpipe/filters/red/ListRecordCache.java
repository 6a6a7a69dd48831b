/*
 * Keeps a bounded window of records in a LinkedList, with writePos counting the records held and
 * readPos acting as a cursor into them. canAdd allows adds until writePos reaches maxSize.
 * removeFirst drops the oldest record and lowers both counters, so readPos keeps naming the same
 * record. For maxSize 2, two adds make canAdd false, and one removeFirst brings writePos to 1 and
 * allows another add.
 */
package com.dravitix.jpipe.filters.red;

import java.util.LinkedList;
import java.util.ListIterator;

public class ListRecordCache implements RecordCache {
  private LinkedList records;

  private int maxSize;

  private int readPos;

  private int writePos;

  public ListRecordCache(int maxSize) {
    this.records = new LinkedList();
    this.maxSize = maxSize;
    this.readPos = 0;
    this.writePos = 0;
  }

  public boolean canAdd() {
    return writePos < maxSize;
  }

  public void add(Record record) {
    // Appending shifts no index, so readPos keeps naming the same record.
    writePos++;
    records.add(record);
  }

  public Record removeFirst() {
    readPos--;
    writePos--;
    return (Record) records.removeFirst();
  }

  public boolean canRead() {
    return readPos < writePos;
  }

  public void incrementReadPosition() {
    readPos++;
  }

  public void decrementReadPosition() {
    readPos--;
  }

  public void resetReadPosition() {
    readPos = 0;
  }

  public boolean isEmpty() {
    return records.isEmpty();
  }

  /**
   * LinkedList.get throws when readPos lies outside 0 to size minus 1; canRead tells whether
   * readPos is below writePos.
   */
  public Record getCurrent() {
    return (Record) records.get(readPos);
  }

  public ListIterator iterator() {
    return records.listIterator(readPos);
  }

  public String stateToString() {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("[").append(super.toString())
        .append(":maxSize=").append(maxSize)
        .append(",readPos=").append(readPos)
        .append(",writePos=").append(writePos)
        .append(",records.size()=").append(records.size())
        .append("]");

    return sbuf.toString();
  }

  public Record getLast() {
    if (records.size() == 0) {
      return null;
    }
    return (Record) records.getLast();
  }
}
