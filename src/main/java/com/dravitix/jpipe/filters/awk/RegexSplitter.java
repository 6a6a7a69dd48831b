/*
 * Splits a text line into fields by a regular expression for the awk filter, and writes its
 * settings back to XML. An instance is built either from an XML lookup, which reads the field
 * limit, separator handling, empty-field flag and pattern, or directly from a Pattern. split sends
 * Preceding handling to a matcher loop that keeps each separator on the field it ends. Every other
 * handling value goes to Pattern.split, which drops the separators. The matcher loop reuses a list
 * and a matcher held in fields, so one instance should serve one split at a time.
 */
package com.dravitix.jpipe.filters.awk;

import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.xml.XLookup;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegexSplitter extends Splitter
{
	/**
	 * Handling codes index strValue; slot 0 holds "error" and is never a valid code, so the
	 * constructor's name search starts at 1.
	 */
	public interface Handling
	{
		public static final int Discard = 1;
		public static final int Preceding = 2;
		public static final int Following = 3;

		public static final String strValue[] = { 
			"error",
			"discard",
			"preceding",
			"following"
		};
	};

	private int handling = Handling.Discard;

	private Pattern pattern = null;
	private boolean ignoreEmpty = false;
	private Matcher matcher = null;
	private LinkedList array = null;

	/**
	 * 
	 * @param lookup
	 * @throws TransformerException
	 */
	public RegexSplitter (XLookup lookup)
		throws TransformerException
	{
		super (Type.Regex);

		// maxFields keeps the inherited -1, meaning no limit, unless the attribute is present; a
		// non-numeric value makes parseInt throw NumberFormatException.
		Node node = lookup.selectSingleNode ("@max-fields");
		String val;
		if ((node != null) && ((val = node.getNodeValue()) != null) && (val.length() > 0) )
			maxFields = Integer.parseInt(val);

		node = lookup.selectSingleNode ("regex-splitter/@handling");
		handling = Handling.Discard;
		// A missing or unrecognised handling name leaves Discard in place.
		if ((node != null) && ((val = node.getNodeValue()) != null) && (val.length() > 0) ) 
			for (int i = 1; i < Handling.strValue.length; i++)
				{
					if (val.equals(Handling.strValue[i]))
						handling = i;
				}

		node = lookup.selectSingleNode ("regex-splitter/@ignore-empty");
		ignoreEmpty = false;
		// Boolean.valueOf gives true only for "true" in any letter case; any other text turns the
		// flag off.
		if ((node != null) && ((val = node.getNodeValue()) != null) && (val.length() > 0) )
			ignoreEmpty = Boolean.valueOf(val).booleanValue();
		
		node = lookup.selectSingleNode ("regex-splitter/regex");

		// The pattern is read with the regex node as the lookup context, and pop restores the
		// previous context for the caller.
		lookup.push (node);
		pattern = Util.regex_fromXML (lookup);
		lookup.pop();
	}

	/**
	 * This path leaves ignoreEmpty false and maxFields at -1.
	 */
	public RegexSplitter (Pattern pattern)
	{
		super (Type.Regex);

		this.handling = Handling.Discard;
		this.pattern = pattern;
	}  


	public Pattern getSeparator () 
	{
		return pattern;
	}

	/**
	 *  should be Discard, Preceding or Following
	 */
	public void setSeparatorHandling (int handling) 
	{
		// Only codes 1 to 3 are accepted, which keeps getSeparatorHandlingString inside strValue.
		switch (handling)
		{
		case Handling.Discard:
		case Handling.Preceding:
		case Handling.Following:
			this.handling = handling;
			break;

		default:
			throw new IllegalArgumentException ("Invalid value of 'handling' specified: " + handling);
		}
	}

	public int getSeparatorHandling ()
	{
		return handling;
	}

	public String getSeparatorHandlingString ()
	{
		return Handling.strValue[handling];
	}
	
	public void setIgnoreEmpty (boolean flag)
	{
		this.ignoreEmpty = flag;
	}
	
	public boolean getIgnoreEmpty ()
	{
	   return this.ignoreEmpty;
	}

	/**
	 * Splits the line keeping each separator at the end of the field it terminates.
	 */
    @SuppressWarnings("unchecked")
	private Object[] preceding (String line)
    {
    	// The list and the matcher are kept in fields and reset on each call; toArray hands back a
    	// new array, so later calls do not change earlier results.
    	if (array == null)
    		array = new LinkedList();
    	else
    		array.clear();
    	
    	if (matcher == null)
    		matcher = pattern.matcher (line);
    	else
    		matcher.reset (line);

    	// start marks where the next field begins. Example with pattern "," and no limit: "a,b,c"
    	// gives "a," and "b," from the loop, then the rest "c".
    	int start = 0;
    	int index = 0;
    	int len;
    	boolean limited = false;
    	// A limit of one field leaves the line whole; the check below comes too late for it.
    	while ((maxFields != 1) && matcher.find())
    		{
    			index = matcher.end();
    			
    			String field = line.substring(start, index);
    			len = field.length();
    			// With ignoreEmpty set, empty fields are dropped and do not count towards the
    			// maxFields limit.
    			if ((!ignoreEmpty) || (len > 0))
    				array.add (field);
    			
    			start = index;
    			
    			//
    			// last allowed field takes the rest of the line
    			//
    			if ((maxFields > 0) && (array.size() == (maxFields - 1)))
    			{
    				// Example with maxFields 2: "a,b,c" stops after "a," and adds "b,c" as the
    				// last field; if the separator ends the line, no empty last field is added
    				// here even with ignoreEmpty off.
    				if (start < line.length())
    					array.add (line.substring(start));
    				
    				limited = true;
    				break;
    			}
    		}   
    	
    	// Without an early stop, the text after the last separator becomes the final field, which
    	// is empty when the line ends in a separator.
    	if (!limited)
    	{
    		String rest = line.substring(start);
    		if ((!ignoreEmpty) || (rest.length() > 0))
    			array.add (rest);
    	}
    	
    	// A limit of zero drops trailing empty fields, walking back from the end to the first
    	// non-empty one, as Pattern.split does for a zero limit.
    	if (maxFields == 0)
    	{
			int size = array.size();
    		ListIterator iter = array.listIterator (size);
    		String field;
    		
    		while (iter.hasPrevious())
    		{
    			field = (String)iter.previous();
    			
    			if (field.length() > 0)
    				break;
    			
    			iter.remove();
    		}
    	}
    	
    	return array.toArray();
    }

    /* (non-Javadoc)
	 * @see com.dravitix.jpipe.filters.awk.Splitter#split(java.lang.String)
	 */
	public Object[] split (String line)
	{
		if (handling == Handling.Preceding)
		{
			return preceding (line);
		}

		// Pattern.split drops the separators; a positive maxFields caps the field count with the
		// last field taking the rest, zero drops trailing empty strings, and a negative value
		// keeps them all.
		return pattern.split (line, maxFields);
	}


	public void save (Element parent) 
		throws FilterSaveException
	{
		Document doc = parent.getOwnerDocument();

		// The layout mirrors what the XML constructor reads: max-fields on the outer element, and
		// handling, ignore-empty and the regex under regex-splitter.
		Element splitter = doc.createElement ("splitter");
		splitter.setAttribute ("type", "regex");
		splitter.setAttribute ("max-fields", Integer.toString(maxFields));
		
		Element regexSplitter = doc.createElement ("regex-splitter");
		regexSplitter.setAttribute ("handling", Handling.strValue[handling]);
		regexSplitter.setAttribute ("ignore-empty", Boolean.toString(ignoreEmpty));

		regexSplitter.appendChild (Util.regex_toXML (pattern, regexSplitter));
		
		splitter.appendChild (regexSplitter);
		parent.appendChild (splitter);
	}
}
