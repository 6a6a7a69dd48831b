/*
 * Static helpers that convert a regex Pattern to and from a /pattern/flags string, a flag-letter
 * string and XML. Four flags are mapped: i to CASE_INSENSITIVE, x to COMMENTS, s to DOTALL and m
 * to MULTILINE, and they are written in the order i, x, s, m. regex_fromXML reads back the flags
 * attribute and text that the regex_toXML overloads write. Two overloads print the element as text
 * with the pattern in CDATA, and one builds a DOM element.
 */
package com.dravitix.jpipe.core;

import com.dravitix.jpipe.xml.XLookup;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class Util
{
    /**
     * Private constructor, since the class holds only static methods.
     */
    private Util()
    {
    }

    /**
     * Returns null for a null pattern; e.g. "a.b" compiled with CASE_INSENSITIVE | DOTALL gives
     * "/a.b/is". Other flag bits are left out.
     */
    public static String regex_toString(Pattern pattern)
    {
        String regexStr = null;
        if (pattern != null) {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append('/').append(pattern.pattern()).append('/');

            int flags = pattern.flags();
            if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
                sbuf.append('i');
            }
            if ((flags & Pattern.COMMENTS) != 0) {
                sbuf.append('x');
            }
            if ((flags & Pattern.DOTALL) != 0) {
                sbuf.append('s');
            }
            if ((flags & Pattern.MULTILINE) != 0) {
                sbuf.append('m');
            }

            regexStr = sbuf.toString();
        }

        return(regexStr);
    }


    /*
     * Perhaps this should be a utility of the Pattern class?
     */
    public static String regex_FlagsToString(int flags)
    {
        // Same letters as regex_toString without the slashes; flags 0 gives an empty string.
        StringBuffer sbuf = new StringBuffer();

        if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
            sbuf.append('i');
        }
        if ((flags & Pattern.COMMENTS) != 0) {
            sbuf.append('x');
        }
        if ((flags & Pattern.DOTALL) != 0) {
            sbuf.append('s');
        }
        if ((flags & Pattern.MULTILINE) != 0) {
            sbuf.append('m');
        }

        return(sbuf.toString());
    }

    /**
     * Accepts letters in any order and repeated: "mi" gives CASE_INSENSITIVE | MULTILINE. Any
     * other character, including a space, throws IllegalArgumentException; an empty string gives
     * 0.
     */
    public static int regex_StringToFlags(String flagStr)
    {
        int flags = 0;
        int size = flagStr.length();
        for (int i = 0; i < size; i++) {
            switch (flagStr.charAt(i)) {
                case 'i':
                    flags |= Pattern.CASE_INSENSITIVE;
                    break;

                case 's':
                    flags |= Pattern.DOTALL;
                    break;

                case 'm':
                    flags |= Pattern.MULTILINE;
                    break;

                case 'x':
                    flags |= Pattern.COMMENTS;
                    break;

                default:
                    throw(new IllegalArgumentException(new StringBuffer().append(
                            "Invalid flag character in regex: \"").append(
                            flagStr.charAt(i)).append("\"").toString()));
            }
        }

        return(flags);
    }

    public static Pattern regex_fromXML(XLookup lookup)
            throws TransformerException
    {


        Node node;
        String flagStr;

        // A missing flags attribute leaves flags at 0; bad letters throw from regex_StringToFlags.
        node = lookup.selectSingleNode("@flags");
        int flags = 0;
        if (node != null) {
            flagStr = node.getNodeValue();
            if (flagStr != null) {
                flags = Util.regex_StringToFlags(flagStr);
            }
        }

        String regex = null;
        // Takes the first text child of the element as the pattern source.
        node = lookup.selectSingleNode("text()");
        if (node != null) {
            regex = node.getNodeValue();
        }

        return(Pattern.compile(regex, flags));
    }

    /**
     * Wraps text in CDATA; a "]]>" in it is split over two sections, which the loaders coalesce.
     */
    public static String toCDATA(String text)
    {
        // E.g. "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>: the first section ends with "]]" and
        // the second starts with ">".
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    /**
     * Flag letters need no escaping in the attribute, and toCDATA stops a "]]>" in the pattern
     * from ending the section early.
     */
    public static void regex_toXML(Pattern pattern, int indent, PrintWriter out)
    {
        out.print("<regex flags=\"");

        int flags = pattern.flags();
        if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
            out.print('i');
        }
        if ((flags & Pattern.COMMENTS) != 0) {
            out.print('x');
        }
        if ((flags & Pattern.DOTALL) != 0) {
            out.print('s');
        }
        if ((flags & Pattern.MULTILINE) != 0) {
            out.print('m');
        }

        out.print("\">");

        out.print(toCDATA(pattern.pattern()));

        out.print("</regex>\n");
    }


    /**
     * Writes the same text as the PrintWriter overload, e.g. <regex
     * flags="i"><![CDATA[a+]]></regex> for a case-insensitive a+.
     */
    public static void regex_toXML(Pattern pattern, int indent, PrintStream out)
    {
        out.print("<regex flags=\"");

        int flags = pattern.flags();
        if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
            out.print('i');
        }
        if ((flags & Pattern.COMMENTS) != 0) {
            out.print('x');
        }
        if ((flags & Pattern.DOTALL) != 0) {
            out.print('s');
        }
        if ((flags & Pattern.MULTILINE) != 0) {
            out.print('m');
        }

        out.print("\">");

        out.print(toCDATA(pattern.pattern()));

        out.print("</regex>\n");
    }

    /**
     * Creates the element in parent's document but does not append it to parent; the caller must
     * attach the returned child. The text node holds the raw pattern, with no CDATA wrapper.
     */
    public static Element regex_toXML(Pattern pattern, Element parent)
    {
        Document doc = parent.getOwnerDocument();
        Element child = doc.createElement("regex");
        child.setAttribute("flags", regex_FlagsToString(pattern.flags()));

        Text text = doc.createTextNode(pattern.pattern());
        child.appendChild(text);

        return(child);
    }
}
