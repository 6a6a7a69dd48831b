package com.dravitix.jpipe.filters.red;

import com.dravitix.jpipe.core.Item;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Holds the working data of one input {@link com.dravitix.jpipe.core.Item} and
 * tracks whether it has been edited or deleted, that is, whether
 * #delete() has been called.
 */

public class Record extends ScriptableObject {
  /**
   * Applied flag.  If this is equal to zero, then the record is not
   * applied.  If this value is > 0, then the record is applied.
   * If this value equals -1, then the record was deleted.
   */

  private int applied = 0;

  /**
   * Working text. It stays empty until the first edit copies the input in, so toString() is "" for
   * an unedited record; getData() gives the current text.
   */
  private StringBuffer output;

  /** This always contains the input record. */
  private Item input = null;

  /**
   * If true, then the record has already been initialized with the input record.
   */

  private boolean inited;

  /**
   * If true, then this is the last record.
   */

  private boolean lastRecord;

  /** Constructs a new <code>Record</code>. */

  public Record() {
    this.output = new StringBuffer();
    this.inited = false;
    this.lastRecord = false;
  }

  /**
   * Re-initializes <code>this</code> with the specified {@link com.dravitix.jpipe.core.Item}
   * and resets all state.
   *
   * @param input an <code>Item</code> value
   */

  public void reset(Item input) {
    // lastRecord is not reset here; callers set it separately.
    output.delete(0, output.length());
    applied = 0;
    this.input = input;
    this.inited = false;
  }

  private void init() {
    output.append(input.toString());
    inited = true;
  }

  /**
   * Returns the data for this <code>Record</code>.  The returned data
   * is not the input data of the {@link com.dravitix.jpipe.core.Item}.  Instead, it
   * contains the current working data.  If no operations have been
   * performed on the input data, then the
   * returned <code>String</code> will be identical to
   * {@link #getItem()}<code>.toString()</code>.
   *
   * @see #getItem()
   *
   * @return Returns the current working data.
   */

  public CharSequence getData() {
    // Before any edit the input text is returned directly, which avoids copying it into output.
    if (!inited) {
      return input.toString();
    }
    return output;
  }

  /**
   * Returns the input data for this <code>Record</code>.  The returned
   * data is always the input data of the {@link com.dravitix.jpipe.core.Item}.
   *
   * @return Returns the input data of the <code>Record</code>.
   */

  public Item getItem() {
    return input;
  }

  /**
   * Returns the record index.
   *
   * @return   an int
   */

  public int getIndex() {
    return input.getIndex();
  }

  public boolean isDeleted() {
    return applied == -1;
  }

  public boolean applied() {
    return applied != 0;
  }

  // Edit operations applied by commands.

  public void append(String data) {
    // Edits after delete are ignored. Each edit that runs raises applied by one.
    if (isDeleted()) {
      return;
    }
    if (!inited) {
      init();
    }
    output.append(data);
    applied++;
  }

  public void insert(String data) {
    if (isDeleted()) {
      return;
    }
    if (!inited) {
      init();
    }
    output.insert(0, data);
    applied++;
  }

  public void replace(String data) {
    if (isDeleted()) {
      return;
    }
    if (!inited) {
      init();
    }
    output.replace(0, output.length(), data);
    applied++;
  }

  public void delete() {
    // inited is set so that getData() returns the now empty buffer rather than the input.
    inited = true;
    output.delete(0, output.length());
    applied = -1;
  }

  public void repeat() {
    if (isDeleted()) {
      return;
    }

    if (!inited) {
      init();
    } else {
      // Doubles the working text, e.g. "ab" becomes "abab". The first repeat on an unedited record
      // only copies the input in, leaving "ab".
      output.append(output);
    }
    applied++;
  }

  public String stateToString() {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("[").append(super.toString())
        .append(":applied=").append(applied)
        .append(",inited=").append(inited)
        .append(",lastRecord=").append(lastRecord)
        .append(",input={{").append(input.toString()).append("}}")
        .append(",output={{").append(output.toString()).append("}}")
        .append("]");

    return sbuf.toString();
  }

  public String toString() {
    return output.toString();
  }

  /**
   * Rhino exposes jsGet_ and jsFunction_ members to scripts as the property length and the
   * function charAt.
   */
  public int jsGet_length() {
    return getData().length();
  }

  public char jsFunction_charAt(int index) {
    return getData().charAt(index);
  }

  /**
   * Conversion for scripts: the length as a number, non-empty as a boolean, otherwise the text.
   * For example, "abc" gives 3, true and "abc".
   */
  public Object getDefaultValue(Class hint) {
    CharSequence seq;

    seq = getData();

    if (hint == Number.class) {
      return new Integer(seq.length());
    }
    if (hint == Boolean.class) {
      return new Boolean(seq.length() > 0);
    }
    if (hint == Scriptable.class) {
      return this;
    }
    return seq.toString();
  }

  public String getClassName() {
    return "Record";
  }

  public void setLastRecord(boolean flag) {
    this.lastRecord = flag;
  }

  public boolean isLastRecord() {
    return this.lastRecord;
  }
}
