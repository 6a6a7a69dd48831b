/*
 * Represents one command of the record editor. It is either read from a command element through
 * XLookup (type attribute, address element, then a type-specific payload) or built by the static
 * create methods, then applied to a Record by apply and written back in the same layout by either
 * save method. The type field decides how the shared data field is read: a String for append and
 * insert, a SubstParams for substitute, and null for delete and output. A Rhino Context compiles
 * expression replacements at load time. At apply time the caller's context and scope run them, and
 * at save or display time the context turns the compiled script back into source text.
 */
package com.dravitix.jpipe.filters.red;

import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.xml.XLookup;

import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class Command {
  /**
   * Index into CommandType.stringRep. The CommandType constants equal those positions, so a parsed
   * index can be compared directly with them.
   */
  private int type;

  private Address addr;

  /**
   * Payload whose runtime class depends on type; every accessor checks type before casting, so
   * type and data must always be set together.
   */
  private Object data;

  /**
   * Substitution settings: repl holds plain replacement text and replCmd a compiled script.
   * substitute prefers replCmd when it is set, while getText, dataString2 and toString look at
   * repl first.
   */
  private static class SubstParams {
    /** Replacement is a literal string. */
    static final int TYPE_PLAIN = 1;

    /** Replacement is a script expression. */
    static final int TYPE_EXPRESSION = 2;

    public Pattern pattern;

    public String repl;

    public Script replCmd;

    /**
     * True replaces every match in the record, false only the first.
     */
    public boolean substAll;

    /**
     * Created on the first substitute call and then reset onto each record's text, so one Matcher
     * serves every record.
     */
    public Matcher matcher;
  }

  private Command() {
  }

  public Command(Context context, XLookup lookup)
      throws TransformerException {
    String typeStr;
    Node typeNode;
    Node addrNode;
    Node dataNode;
    Node valueNode;

    typeNode = lookup.selectSingleNode("@type");
    typeStr = typeNode.getNodeValue();
    type = -1;
    // Case-insensitive search of stringRep, where the matching position becomes the type; for
    // example "substitute" matches position 4, which is CommandType.SUBSTITUTE.
    for (int i = 0; i < CommandType.stringRep.length; i++) {
      if (typeStr.equalsIgnoreCase(CommandType.stringRep[i])) {
        type = i;
        break;
      }
    }

    if (type == -1) {
      throw new IllegalArgumentException("Value of type \"" + typeStr
          + "\" not valid.");
    }

    // Read the address.

    addrNode = lookup.selectSingleNode("address");
    // The address node becomes the lookup context while Address reads it. Popping afterwards
    // restores the command node, so the payload queries below resolve against the command and not
    // the address.
    lookup.push(addrNode);
    this.addr = new Address(lookup);
    lookup.pop();

    switch (type) {
      case CommandType.APPEND:
        dataNode = lookup.selectSingleNode("append/text()");
        String set;
        // A missing text child, as in an empty append element, leaves the text as "" rather than
        // null, so save can call toString on it.
        if (dataNode == null || (set = dataNode.getNodeValue()) == null) {
          data = "";
        } else {
          data = set;
        }
        break;

      case CommandType.INSERT:
        dataNode = lookup.selectSingleNode("insert/text()");
        String iset;
        // Same rule as append: no text gives "".
        if (dataNode == null || (iset = dataNode.getNodeValue()) == null) {
          data = "";
        } else {
          data = iset;
        }
        break;

      case CommandType.DELETE:
        data = null;
        break;

      case CommandType.SUBSTITUTE:
        SubstParams sp;
        Node regexNode;
        String strValue;

        String replText;

        int replType;

        sp = new SubstParams();

        // Read the regular expression.

        regexNode = lookup.selectSingleNode("subst/regex");
        // Same push and pop scoping as for the address, here for the regex element that
        // Util.regex_fromXML reads.
        lookup.push(regexNode);
        sp.pattern = Util.regex_fromXML(lookup);
        lookup.pop();

        // Read the type of the replacement string.

        replType = 0;
        // A missing or empty type means plain; otherwise "plain" or "expression" in any case, and
        // anything else stops construction with an exception.
        valueNode = lookup.selectSingleNode("subst/replacement/@type");
        if (valueNode == null
            || (strValue = valueNode.getNodeValue()) == null
            || strValue.length() == 0) {
          // type not specified, default to plain.
          replType = SubstParams.TYPE_PLAIN;
        } else if (strValue.equalsIgnoreCase("plain")) {
          replType = SubstParams.TYPE_PLAIN;
        } else if (strValue.equalsIgnoreCase("expression")) {
          replType = SubstParams.TYPE_EXPRESSION;
        } else {
          throw new IllegalArgumentException("Illegal value of type \""
              + strValue + "\"");
        }

        // Read whether or not to do global replace.
        sp.substAll = false;
        // The global attribute follows the same pattern: missing or empty means false, "true" or
        // "false" in any case, and any other value throws.
        valueNode = lookup.selectSingleNode("subst/replacement/@global");
        if (valueNode == null
            || (strValue = valueNode.getNodeValue()) == null
            || strValue.length() == 0) {
          // no global specified, defaults to false.
          sp.substAll = false;
        } else if (strValue.equalsIgnoreCase("true")) {
          // Enable global replace.
          sp.substAll = true;
        } else if (strValue.equalsIgnoreCase("false")) {
          // Disable global replace.
          sp.substAll = false;
        } else {
          throw new IllegalArgumentException("Illegal value of global flag \""
              + strValue + "\"");
        }

        // Read the replacement string or expression.

        dataNode = lookup.selectSingleNode("subst/replacement/text()");
        // With no replacement text, repl becomes "" and replCmd stays null even for an expression,
        // so the command deletes each match.
        if (dataNode == null || (replText = dataNode.getNodeValue()) == null) {
          sp.repl = "";
        } else {
          if (replType == SubstParams.TYPE_PLAIN) {
            sp.repl = replText;
          } else if (replType == SubstParams.TYPE_EXPRESSION) {
            // An expression is compiled once here under the source name "<substReplacement>" and
            // then run for every record; repl stays null, so later code can tell the two kinds
            // apart.
            sp.replCmd = context.compileString(replText,
                "<substReplacement>", 0, null);
          }
        }

        data = sp;
        break;

      case CommandType.OUTPUT:
        data = null;
        break;

      default:
        data = null;

    }
  }

  /**
   * Returns the <code>address</code> of this <code>Command</code>.
   *
   * @return an <code>Address</code> value
   */

  public final Address getAddress() {
    return addr;
  }

  /**
   * Returns the literal text string associated with this <code>Command</code>.
   * The following list shows the value returned depending on the command type:
   * <ul>
   *  <li>{@link CommandType#APPEND}: The text
   *  of the command.</li>
   *  <li>{@link CommandType#INSERT}: The text
   *  of the command.</li>
   *  <li>{@link CommandType#DELETE}: Always returns
   *      <code>null</code>.</li>
   *  <li>{@link CommandType#SUBSTITUTE}: The replacement
   *      string to substitute for the primary search string.</li>
   *  <li>{@link CommandType#OUTPUT}: Always returns
   *      <code>null</code>.</li>
   * </ul>
   *
   * @return the text string
   */

  public final String getText() {
    String txt;
    switch (type) {
      case CommandType.APPEND:
        txt = (String) data;
        break;
      case CommandType.INSERT:
        txt = (String) data;
        break;
      case CommandType.DELETE:
        txt = null;
        break;
      case CommandType.SUBSTITUTE:
        SubstParams p = (SubstParams) data;
        // Null when the replacement is a script, since repl is left unset then.
        txt = p.repl;
        break;
      case CommandType.OUTPUT:
        txt = null;
        break;
      default:
        txt = null;
    }

    return txt;
  }

  /**
   * Reports substAll for substitute commands and false for every other type.
   */
  public final boolean getGlobalFlag() {
    boolean b;
    if (type == CommandType.SUBSTITUTE) {
      SubstParams p = (SubstParams) data;
      b = p.substAll;
    } else {
      b = false;
    }
    return b;
  }

  /**
   * Null for any type other than substitute.
   */
  public final Pattern getPattern() {
    if (type != CommandType.SUBSTITUTE) {
      return null;
    }
    SubstParams p = (SubstParams) data;
    return p.pattern;
  }

  /**
   * Null for non-substitute commands and also for plain-text replacements, whose replCmd is never
   * set.
   */
  public final Script getScript() {
    if (type != CommandType.SUBSTITUTE) {
      return null;
    }
    SubstParams p = (SubstParams) data;
    return p.replCmd;
  }

  /**
   * Without an explicit address the command gets the one built by Address.createIdentityAddress().
   * The text is stored as given, without the null-to-"" rule the XML constructor applies.
   */
  public static Command createAppend(String text) {
    Command cmd = new Command();
    cmd.type = CommandType.APPEND;
    cmd.addr = Address.createIdentityAddress();
    cmd.data = text;
    return cmd;
  }

  public static Command createAppend(Address addr, String text) {
    Command cmd = new Command();
    cmd.type = CommandType.APPEND;
    cmd.addr = addr;
    cmd.data = text;
    return cmd;
  }

  public static Command createInsert(String text) {
    Command cmd = new Command();
    cmd.type = CommandType.INSERT;
    cmd.addr = Address.createIdentityAddress();
    cmd.data = text;
    return cmd;
  }

  public static Command createInsert(Address addr, String text) {
    Command cmd = new Command();
    cmd.type = CommandType.INSERT;
    cmd.addr = addr;
    cmd.data = text;
    return cmd;
  }

  /**
   * Delete carries no payload; data keeps its default null, as in the XML constructor.
   */
  public static Command createDelete(Address addr) {
    Command cmd = new Command();
    cmd.type = CommandType.DELETE;
    cmd.addr = addr;
    return cmd;
  }

  /**
   * Plain-text substitution: replCmd stays null, so substitute uses repl, with $ and backslash
   * read as group references and escapes.
   */
  public static Command createSubstitute(Pattern pat, String repl,
                                         boolean global) {
    Command cmd = new Command();
    cmd.type = CommandType.SUBSTITUTE;
    cmd.addr = Address.createIdentityAddress();
    SubstParams p = new SubstParams();
    p.pattern = pat;
    p.repl = repl;
    p.substAll = global;
    cmd.data = p;
    return cmd;
  }

  public static Command createSubstitute(Address addr, Pattern pat, String repl,
                                         boolean global) {
    Command cmd = new Command();
    cmd.type = CommandType.SUBSTITUTE;
    cmd.addr = addr;
    SubstParams p = new SubstParams();
    p.pattern = pat;
    p.repl = repl;
    p.substAll = global;
    cmd.data = p;
    return cmd;
  }

  /**
   * Script substitution: repl is set to null explicitly, so dataString2, toString and save treat
   * the replacement as a script.
   */
  public static Command createSubstitute(Address addr, Pattern pat,
                                         Script replCmd, boolean global) {
    Command cmd = new Command();
    cmd.type = CommandType.SUBSTITUTE;
    cmd.addr = addr;
    SubstParams p = new SubstParams();
    p.pattern = pat;
    p.replCmd = replCmd;
    p.repl = null;
    p.substAll = global;
    cmd.data = p;
    return cmd;
  }

  public static Command createOutput(Address addr) {
    Command cmd = new Command();
    cmd.type = CommandType.OUTPUT;
    cmd.addr = addr;
    return cmd;
  }

  /**
   * The name that save writes as the type attribute; for example type 4 gives "Substitute", which
   * the constructor matches back case-insensitively.
   */
  public final String typeString() {
    return CommandType.stringRep[type];
  }

  public final String addressString() {
    return addr.toString();
  }

  /**
   * First payload column: the text for append and insert, the pattern as rendered by
   * Util.regex_toString for substitute, and "" otherwise.
   */
  public final String dataString1() {
    String text;
    switch (type) {
      case CommandType.APPEND:
        text = (String) data;
        break;
      case CommandType.INSERT:
        text = (String) data;
        break;
      case CommandType.DELETE:
        text = "";
        break;
      case CommandType.SUBSTITUTE:
        SubstParams p = (SubstParams) data;
        text = Util.regex_toString(p.pattern);
        break;
      case CommandType.OUTPUT:
        text = "";
        break;
      default:
        text = "";
    }
    return text;
  }

  /**
   * Second payload column: the plain replacement, or the placeholder "<script>" when only a script
   * exists, since no Context is at hand here to render it.
   */
  public final String dataString2() {
    String text;
    if (type != CommandType.SUBSTITUTE) {
      text = "";
    } else {
      SubstParams p = (SubstParams) data;
      if (p.repl != null) {
        text = p.repl;
      } else if (p.replCmd != null) {
        text = "<script>";
      } else {
        text = "";
      }
    }
    return text;
  }

  /**
   * Same as dataString2 but renders a script replacement as trimmed source text through the given
   * Context.
   */
  public final String dataString2(Context context) {
    String text;
    if (type != CommandType.SUBSTITUTE) {
      text = "";
    } else {
      SubstParams p = (SubstParams) data;
      if (p.repl != null) {
        text = p.repl;
      } else if (p.replCmd != null) {
        text = context.decompileScript(p.replCmd, 0).trim();
      } else {
        text = "";
      }
    }
    return text;
  }

  /**
   * Append and insert use a compact form: the address text, the letter a or i, then the text in
   * double quotes. Delete, substitute and output print a braced block, and any other type yields
   * "".
   */
  public String toString() {
    StringBuffer sbuf = new StringBuffer();
    switch (type) {
      case CommandType.APPEND:
        sbuf.append(this.addr).append('a').append('"').append((String) data).append('"');
        break;
      case CommandType.INSERT:
        sbuf.append(this.addr).append('i').append('"').append((String) data).append('"');
        break;
      case CommandType.DELETE:
        sbuf.append("Command [delete] {\n")
            .append("  address = ").append(this.addr).append('\n')
            .append("}");
        break;
      case CommandType.SUBSTITUTE:
        SubstParams p = (SubstParams) data;
        sbuf.append("Command [substitute] {\n")
            .append("  address = ").append(this.addr).append('\n')
            .append("  pattern = ").append(Util.regex_toString(p.pattern)).append("\n")
            .append("  replacement = {");
        if (p.repl != null) {
          sbuf.append(p.repl);
        } else {
          sbuf.append("<script>");
        }
        sbuf.append("}\n");
        sbuf.append("}");
        break;
      case CommandType.OUTPUT:
        sbuf.append("Command [output] {\n")
            .append("  address = ").append(this.addr).append('\n')
            .append("}");
        break;
      default:
        break;
    }
    return sbuf.toString();
  }


  private void append(Context context, Scriptable scope, Record record) {
    record.append((String) data);
  }

  private void insert(Context context, Scriptable scope, Record record) {
    record.insert((String) data);
  }

  /**
   * Works on the record's current working text, so edits by earlier commands are seen. When there
   * is no match it returns before touching the record, which leaves Record.applied() unchanged.
   */
  private void substitute(Context context, Scriptable scope, Record record) {
    CharSequence s;
    String replacement;
    int count;

    s = record.getData();

    SubstParams p = (SubstParams) data;

    if (p.matcher == null) {
      p.matcher = p.pattern.matcher(s);
    } else {
      p.matcher.reset(s);
    }

    // find() both tests for a match and positions the matcher on the first one, whose groups the
    // script reads below.
    if (!p.matcher.find()) {
      return;
    }

    replacement = p.repl;

    if (p.replCmd != null) {
      // Expose the match groups to the script as the array G.
      count = p.matcher.groupCount() + 1;
      // The count is groupCount() + 1, so G[0] is the whole match; for the pattern (a)(b) G has
      // three entries. Groups that took no part in the match hold null.
      Object[] groups = new Object[count];
      for (int i = 0; i < count; i++) {
        groups[i] = p.matcher.group(i);
      }
      // G is put into the caller's scope and removed after the run, so it is visible only while
      // this replacement script executes.
      scope.put("G", scope, context.newArray(scope, groups));
      // The script runs once per record against the first match only; with global set, replaceAll
      // puts that one value in place of every match.
      Object v = p.replCmd.exec(context, scope);
      // A null or undefined result removes the match; any other result is inserted literally.
      if (v == null || v.equals(Context.getUndefinedValue())) {
        replacement = "";
      } else {
        replacement = Matcher.quoteReplacement(Context.toString(v));
      }
      scope.delete("G");
    }

    // replaceAll and replaceFirst reset the matcher and treat $ and backslash in plain replacement
    // text as group references and escapes; a script result was quoted above.
    if (p.substAll) {
      // record.replace swaps in the whole rebuilt text and counts as one edit.
      record.replace(p.matcher.replaceAll(replacement));
    } else {
      record.replace(p.matcher.replaceFirst(replacement));
    }
  }

  /**
   * Record.repeat appends the working text to itself once the record has been edited, or only
   * copies the input in if it has not. Either way it counts as an edit, and deleted records are
   * left alone.
   */
  private void output(Context context, Scriptable scope, Record record) {
    record.repeat();
  }

  /**
   * Dispatches on type; delete calls Record.delete directly, and an unknown type changes nothing.
   */
  public void apply(Context context, Scriptable scope, Record record) {
    switch (type) {
      case CommandType.APPEND:
        append(context, scope, record);
        break;
      case CommandType.INSERT:
        insert(context, scope, record);
        break;
      case CommandType.DELETE:
        record.delete();
        break;
      case CommandType.SUBSTITUTE:
        substitute(context, scope, record);
        break;
      case CommandType.OUTPUT:
        output(context, scope, record);
        break;
      default:
        break;
    }
  }

  /**
   * Writes the layout the constructor reads: type attribute, address, then the type-specific
   * element. Text is wrapped in CDATA, a "]]>" in it split across two sections.
   */
  public void save(Context context, PrintStream out) {
    out.print("<command type=\"" + typeString() + "\">\n");
    this.addr.save(out);
    switch (type) {
      case CommandType.APPEND:
        // data holds a String here and is never null when read from XML, because the constructor
        // stores "" for missing text.
        out.print("<append>" + Util.toCDATA(data.toString()) + "</append>\n");
        break;
      case CommandType.INSERT:
        out.print("<insert>" + Util.toCDATA(data.toString()) + "</insert>\n");
        break;
      case CommandType.DELETE:
        break;
      case CommandType.SUBSTITUTE:
        SubstParams sp = (SubstParams) data;
        out.print("<subst>");
        Util.regex_toXML(sp.pattern, 1, out);
        // The type attribute follows whether a script exists, not the type read at load. An
        // expression with no text (replCmd null, repl "") is written back as plain with empty
        // text, which reads back the same.
        out.print("<replacement type=\"" + ((sp.replCmd == null) ? "plain"
            : "expression") + "\"\n");
        out.print("             global=\"" + ((sp.substAll) ? "true" : "false") + "\">");
        if (sp.replCmd == null) {
          out.print(Util.toCDATA(sp.repl));
        } else {
          // The script is written as trimmed source text, so that loading compiles it again.
          out.print(Util.toCDATA(context.decompileScript(sp.replCmd, 0).trim()));
        }
        out.print("</replacement>\n");
        out.print("</subst>");
        break;
      case CommandType.OUTPUT:
        break;
      default:
        break;
    }
    out.print("</command>\n");
  }

  /**
   * DOM form of the same layout. Text goes into text nodes instead of CDATA, so escaping is left
   * to whatever serializes the document.
   */
  public void save(Context context, Element parent) {
    Document doc = parent.getOwnerDocument();
    Element cmd = doc.createElement("command");

    cmd.setAttribute("type", typeString());

    this.addr.save(context, cmd);

    Element child;
    switch (type) {
      case CommandType.APPEND:
        child = doc.createElement("append");
        child.appendChild(doc.createTextNode(data.toString()));
        cmd.appendChild(child);
        break;
      case CommandType.INSERT:
        child = doc.createElement("insert");
        child.appendChild(doc.createTextNode(data.toString()));
        cmd.appendChild(child);
        break;
      case CommandType.DELETE:
        break;
      case CommandType.SUBSTITUTE:
        SubstParams sp = (SubstParams) data;
        child = doc.createElement("subst");
        child.appendChild(Util.regex_toXML(sp.pattern, child));
        Element repl = doc.createElement("replacement");
        repl.setAttribute("type", (sp.replCmd == null ? "plain" : "expression"));
        repl.setAttribute("global", (sp.substAll) ? "true" : "false");
        Text text = null;
        if (sp.replCmd == null) {
          text = doc.createTextNode(sp.repl);
        } else {
          text = doc.createTextNode(context.decompileScript(sp.replCmd, 0).trim());
        }
        repl.appendChild(text);
        child.appendChild(repl);
        cmd.appendChild(child);
        break;
      case CommandType.OUTPUT:
        break;
      default:
        break;
    }

    // The command element is attached to parent only after all its children are built.
    parent.appendChild(cmd);
  }
}
