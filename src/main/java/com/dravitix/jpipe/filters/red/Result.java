package com.dravitix.jpipe.filters.red;

import com.dravitix.jpipe.core.Item;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class represents a record that may be modified during the application of
 * multiple patterns. 
 */
public class Result extends ScriptableObject {

	/**
	 * Used to save the application state of a specific record. 
	 */
	private class RecordData {
		/**
		 * 0 means the record is untouched, each edit adds one, and -1 marks it deleted.
		 */
		public int applied=0;
		public StringBuffer output;
		public Item input=null;
		/**
		 * While false, output is still empty and getRecord reads the input text directly.
		 */
		public boolean inited;

		public RecordData() {
			output = new StringBuffer();
			inited = false;
		}
	}

	/**
	 * Starts with one record, and current refers to it until another is chosen.
	 */
	private RecordData records[] = { new RecordData() };
	private int recno=0;
	private RecordData current=records[recno];

	/**
	 * Creates a new instance of <code>Result</code> with a single internal cache.
	 */
	public Result() {}
	
	/**
	 * Creates a new instance of <code>Result</code> with a specified 
	 * number of internal caches.
	 * @param cacheSize the number of caches
	 */
	public Result( int cacheSize ) {
		records = new RecordData[cacheSize];
		for (int i=0; i<records.length; i++) {
			records[i] = new RecordData();
		}
	}

	/**
	 * Gets the index number of this record.
	 */
	public int getIndex() {
		return current.input.getIndex();
	}

	/**
	 * Resets this record to begin with a new input.
	 * @param input the input item
	 */
	public void reset( Item input ) {
		// The buffer is cleared in place, so the same RecordData is reused for every input.
		current.output.delete(0, current.output.length());
		current.applied=0;
		current.input = input;
		current.inited = false;
	}

	/**
	 * Copies the input text into output once, so later edits work on that text.
	 */
	private void init() {
		current.output.append(current.input.toString());
		current.inited = true;
	}

	private boolean isDeleted() {
		return current.applied==-1;
	}

	public CharSequence getRecord() {
		if (!current.inited) {
			return current.input.toString();
		}
		return current.output;
	}

	/**
	 * Appends a specified string to this record.
	 * @param data the string to be appended
	 */
	public void append( String data) {
		if (isDeleted()) {
			return;
		}
		if (!current.inited) init();
		current.output.append(data);
		current.applied++;
	}

	/**
	 * Inserts a specified string to the beginning to this record.
	 * @param data the string to be inserted
	 */
	public void insert( String data) {
		if (isDeleted()) {
			return;
		}
		if (!current.inited) init();
		current.output.insert(0, data);
		current.applied++;
	}

	/**
	 * Replaces this record with specified string.
	 * @param data the string to replace this record
	 */
	public void replace( String data) {
		if (isDeleted()) {
			return;
		}
		if (!current.inited) init();
		current.output.replace(0, current.output.length(), data);
		current.applied++;
	}

	/**
	 * Deletes this record.
	 */
	public void delete() {
		// Marking the record as inited makes getRecord return the empty output rather than the
		// input text.
		current.inited = true;
		current.output.delete(0, current.output.length());
		current.applied=-1;
	}

	/**
	 * Repeats this record.
	 */
	public void repeat() {
		if (isDeleted()) {
			return;
		}
		// On an unedited record only the copy is made, so "ab" stays "ab". After any edit the text
		// is doubled, so "ab" becomes "abab".
		if (!current.inited) init();
		else current.output.append( current.output );
		current.applied++;
	}
	
	public String toString() {
		return current.output.toString();
	}
	
	/**
	 * This is also true for a deleted record, since -1 is not 0.
	 */
	public boolean apply() {
		return current.applied!=0;
	}

	/**
	 * In Rhino, the jsGet_ prefix exposes this method to scripts as the property length.
	 */
	public int jsGet_length() {
		return getRecord().length();
	}

	public char jsFunction_charAt(int index) {
		return getRecord().charAt(index);
	}

	// Custom conversions given class hints.
	public Object getDefaultValue( Class hint ) {
		// For "abc", a Number hint gives 3 and a Boolean hint gives true. For "", they give 0 and
		// false.
		CharSequence seq=getRecord();
		if (hint == Number.class)
			return new Integer( seq.length() );
		if (hint == Boolean.class)
			return new Boolean( seq.length()>0 );
		if (hint == Scriptable.class)
			return this;
		return seq.toString();
	}

	/**
	 * Scripts see this object under the class name "Record".
	 */
	public String getClassName() { return "Record"; }

}
