package com.dravitix.jpipe.filters.red;

import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.xml.XLookup;

import java.io.PrintStream;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.mozilla.javascript.Context;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Selects the records a Command applies to. Record numbers count from 1 within each file. A range
 * and a window keep their state between records, which reset() clears at the end of each file.
 * <pre>
 * &lt;address type="Numeric" record="3"/&gt;
 * &lt;address type="Regex"&gt;&lt;regex flags="i"&gt;...&lt;/regex&gt;&lt;/address&gt;
 * &lt;address type="Series" start="1" step="2"/&gt;
 * &lt;address type="Range"&gt;&lt;address .../&gt;&lt;address .../&gt;&lt;/address&gt;
 * &lt;address type="Window" step="3"&gt;&lt;address .../&gt;&lt;/address&gt;
 * &lt;address type="Identity"/&gt;
 * &lt;address type="Last"/&gt;
 * </pre>
 */
public class Address {
  /** Identifies the address type. */
  public interface AddressType {
    /** The record with a given number. */
    int NUMERIC = 1;
    /** Each record whose text matches a regex. */
    int REGEX = 2;
    /** Every step-th record, starting with a given one. */
    int SERIES = 3;
    /** From a record matching the start address through the next one matching the end address. */
    int RANGE = 4;
    /** A number of records, starting with one matching the start address. */
    int WINDOW = 5;
    /** Every record. */
    int IDENTITY = 6;
    /** The last record of each file. */
    int LAST = 7;

    /** Names indexed by the constants above; index 0 fills the unused slot. */
    String[] stringRep = {"Error", "Numeric", "Regex", "Series", "Range", "Window", "Identity",
        "Last"};
  }

  private int type;

  /** The record number, or the first record of a series. */
  private int number;

  /** The step of a series, or the number of records of a window. */
  private int stepping;

  private Pattern pattern;

  private Address start;

  private Address end;

  /** True while a range is open. */
  private boolean active;

  /** Records a window still takes. */
  private int remaining;

  private Address(int type) {
    this.type = type;
  }

  /**
   * Reads an address from the address element current in lookup.
   */
  public Address(XLookup lookup) throws TransformerException {
    Node node = lookup.selectSingleNode("@type");
    String typeStr = (node == null) ? "" : node.getNodeValue();
    type = -1;
    for (int i = 1; i < AddressType.stringRep.length; i++) {
      if (typeStr.equalsIgnoreCase(AddressType.stringRep[i])) {
        type = i;
        break;
      }
    }

    switch (type) {
      case AddressType.NUMERIC:
        number = Integer.parseInt(lookup.selectSingleNode("@record").getNodeValue());
        break;
      case AddressType.REGEX:
        lookup.push(lookup.selectSingleNode("regex"));
        pattern = Util.regex_fromXML(lookup);
        lookup.pop();
        break;
      case AddressType.SERIES:
        number = Integer.parseInt(lookup.selectSingleNode("@start").getNodeValue());
        stepping = Integer.parseInt(lookup.selectSingleNode("@step").getNodeValue());
        break;
      case AddressType.RANGE:
        start = child(lookup, 1);
        end = child(lookup, 2);
        break;
      case AddressType.WINDOW:
        start = child(lookup, 1);
        stepping = Integer.parseInt(lookup.selectSingleNode("@step").getNodeValue());
        break;
      case AddressType.IDENTITY:
      case AddressType.LAST:
        break;
      default:
        throw new IllegalArgumentException("Value of address type \"" + typeStr
            + "\" not valid.");
    }
  }

  private static Address child(XLookup lookup, int index) throws TransformerException {
    Node node = lookup.selectSingleNode("address[" + index + "]");
    if (node == null) {
      throw new IllegalArgumentException("Address " + index + " of a range or window missing.");
    }
    lookup.push(node);
    try {
      return new Address(lookup);
    } finally {
      lookup.pop();
    }
  }

  public static Address createNumericAddress(int recordNo) {
    Address addr = new Address(AddressType.NUMERIC);
    addr.number = recordNo;
    return addr;
  }

  public static Address createRegexAddress(Pattern pattern) {
    Address addr = new Address(AddressType.REGEX);
    addr.pattern = pattern;
    return addr;
  }

  public static Address createLastAddress() {
    return new Address(AddressType.LAST);
  }

  public static Address createIdentityAddress() {
    return new Address(AddressType.IDENTITY);
  }

  public static Address createSeriesAddress(int start, int step) {
    Address addr = new Address(AddressType.SERIES);
    addr.number = start;
    addr.stepping = step;
    return addr;
  }

  public static Address createAddressRange(Address start, Address end) {
    Address addr = new Address(AddressType.RANGE);
    addr.start = start;
    addr.end = end;
    return addr;
  }

  /**
   * A window: the record matching start and the records after it, count records in all.
   */
  public static Address createAddressRange(Address start, int count) {
    Address addr = new Address(AddressType.WINDOW);
    addr.start = start;
    addr.stepping = count;
    return addr;
  }

  public final int getType() {
    return type;
  }

  public final int getRecordNumber() {
    return number;
  }

  public final int getStartingRecord() {
    return number;
  }

  public final int getStepping() {
    return stepping;
  }

  public final Pattern getPattern() {
    return pattern;
  }

  public final Address getStartingAddress() {
    return start;
  }

  public final Address getEndingAddress() {
    return end;
  }

  /**
   * Whether the record is addressed. A range or window moves on by one record with each call, so
   * it is called once a record, in record order.
   */
  public boolean matches(Record record) {
    switch (type) {
      case AddressType.NUMERIC:
        return record.getIndex() == number;
      case AddressType.REGEX:
        return pattern.matcher(record.getData()).find();
      case AddressType.SERIES:
        int offset = record.getIndex() - number;
        return (stepping > 0) ? (offset >= 0 && offset % stepping == 0) : offset == 0;
      case AddressType.RANGE:
        if (!active) {
          if (!start.matches(record)) {
            return false;
          }
          // As in sed, the end is looked for from the next record on; a record number at or before
          // the start ends the range at once.
          active = !(end.type == AddressType.NUMERIC && end.number <= record.getIndex());
        } else {
          active = !end.matches(record);
        }
        return true;
      case AddressType.WINDOW:
        if (remaining == 0 && start.matches(record)) {
          remaining = stepping;
        }
        if (remaining == 0) {
          return false;
        }
        remaining--;
        return true;
      case AddressType.IDENTITY:
        return true;
      case AddressType.LAST:
        return record.isLastRecord();
      default:
        return false;
    }
  }

  /**
   * Closes an open range or window, at the end of a file.
   */
  public void reset() {
    active = false;
    remaining = 0;
    if (start != null) {
      start.reset();
    }
    if (end != null) {
      end.reset();
    }
  }

  public void save(PrintStream out) {
    out.print("<address type=\"" + AddressType.stringRep[type] + "\"");
    switch (type) {
      case AddressType.NUMERIC:
        out.print(" record=\"" + number + "\"/>\n");
        break;
      case AddressType.REGEX:
        out.print(">");
        Util.regex_toXML(pattern, 1, out);
        out.print("</address>\n");
        break;
      case AddressType.SERIES:
        out.print(" start=\"" + number + "\" step=\"" + stepping + "\"/>\n");
        break;
      case AddressType.RANGE:
        out.print(">\n");
        start.save(out);
        end.save(out);
        out.print("</address>\n");
        break;
      case AddressType.WINDOW:
        out.print(" step=\"" + stepping + "\">\n");
        start.save(out);
        out.print("</address>\n");
        break;
      default:
        out.print("/>\n");
    }
  }

  /**
   * DOM form of save(PrintStream): appends an address element to parent.
   */
  public void save(Context context, Element parent) {
    Document doc = parent.getOwnerDocument();
    Element elem = doc.createElement("address");
    elem.setAttribute("type", AddressType.stringRep[type]);
    switch (type) {
      case AddressType.NUMERIC:
        elem.setAttribute("record", Integer.toString(number));
        break;
      case AddressType.REGEX:
        elem.appendChild(Util.regex_toXML(pattern, elem));
        break;
      case AddressType.SERIES:
        elem.setAttribute("start", Integer.toString(number));
        elem.setAttribute("step", Integer.toString(stepping));
        break;
      case AddressType.RANGE:
        start.save(context, elem);
        end.save(context, elem);
        break;
      case AddressType.WINDOW:
        elem.setAttribute("step", Integer.toString(stepping));
        start.save(context, elem);
        break;
      default:
        break;
    }
    parent.appendChild(elem);
  }

  /**
   * In the manner of sed: 3, /re/i, 1~2, a,b, a{3} for a window of three, $ for the last record
   * and nothing for every record.
   */
  public String toString() {
    switch (type) {
      case AddressType.NUMERIC:
        return Integer.toString(number);
      case AddressType.REGEX:
        return Util.regex_toString(pattern);
      case AddressType.SERIES:
        return number + "~" + stepping;
      case AddressType.RANGE:
        return start + "," + end;
      case AddressType.WINDOW:
        return start + "{" + stepping + "}";
      case AddressType.LAST:
        return "$";
      default:
        return "";
    }
  }
}
