/*
 * Collects the messages Rhino reports while compiling or running scripts. Each of the three
 * callbacks stores the latest report of its kind in its own group of fields, sets type to that
 * kind and appends the formatted report to one growing buffer, which getMessages returns. The
 * getters format a stored report as a bracketed kind label, the message, the line and offset, then
 * the source line and a caret under the offset. clear resets every field and the buffer, so one
 * reporter can serve several scripts.
 */
package com.dravitix.jpipe.js;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

public class Reporter implements ErrorReporter {
    /**
     * Kind of the most recent callback, printed as the label by every getter; null until the first
     * callback or after clear, which makes every getter return null.
     */
    private String type = null;

    private String errorMessage;

    private int errorLine;

    private String errorLineSource;

    private int errorLineOffset;

    private String rtMessage;

    private int rtLine;

    private String rtLineSource;

    private int rtLineOffset;

    private String warnMessage;

    private int warnLine;

    private String warnLineSource;

    private int warnLineOffset;

    /**
     * Keeps every report in arrival order, while the per-kind fields hold only the latest.
     */
    private StringBuffer message = new StringBuffer();

    public void clear() {
        type = null;

        errorMessage = null;
        errorLine = 0;
        errorLineSource = null;
        errorLineOffset = 0;

        rtMessage = null;
        rtLine = 0;
        rtLineSource = null;
        rtLineOffset = 0;

        warnMessage = null;
        warnLine = 0;
        warnLineSource = null;
        warnLineOffset = 0;

        message = new StringBuffer();
    }

    public String getErrorType() {
        return type;
    }

    public String getErrorMessage() {
        if (type == null || errorMessage == null) {
            return null;
        }

        StringBuffer sbuf = new StringBuffer();

        sbuf.append("[").append(type).append("] ");
        sbuf.append(errorMessage).append(": ");
        sbuf.append("at ").append("(").append(errorLine).append(":").append(
                errorLineOffset).append(")").append("\n");

        if (errorLineSource != null) {
            sbuf.append(errorLineSource);

            if (errorLineOffset > 0) {
                sbuf.append("\n");

                for (int i = 0; i < errorLineOffset; i++) {
                    sbuf.append(' ');
                }

                sbuf.append('^').append("\n");
            }
        }

        return sbuf.toString();
    }

    /**
     * Same layout as getErrorMessage, built from the warning fields.
     */
    public String getWarningMessage() {
        if (type == null || warnMessage == null) {
            return null;
        }

        StringBuffer sbuf = new StringBuffer();

        sbuf.append("[").append(type).append("] ");
        sbuf.append(warnMessage).append(": ");
        sbuf.append("at ").append("(").append(warnLine).append(":").append(
                warnLineOffset).append(")").append("\n");

        if (warnLineSource != null) {
            sbuf.append(warnLineSource);

            if (warnLineOffset > 0) {
                sbuf.append("\n");

                for (int i = 0; i < warnLineOffset; i++) {
                    sbuf.append(' ');
                }

                sbuf.append('^').append("\n");
            }
        }

        return sbuf.toString();
    }

    /**
     * Same layout again, built from the runtime error fields.
     */
    public String getRuntimeErrorMessage() {
        if (type == null || rtMessage == null) {
            return null;
        }

        StringBuffer sbuf = new StringBuffer();

        sbuf.append("[").append(type).append("] ");
        sbuf.append(rtMessage).append(": ");
        sbuf.append("at ").append("(").append(rtLine).append(":").append(
                rtLineOffset).append(")").append("\n");

        if (rtLineSource != null) {
            sbuf.append(rtLineSource);

            if (rtLineOffset > 0) {
                sbuf.append("\n");

                for (int i = 0; i < rtLineOffset; i++) {
                    sbuf.append(' ');
                }

                sbuf.append('^').append("\n");
            }
        }

        return sbuf.toString();
    }

    /**
     * Records a compile error; sourceName is not kept, so reports show only line and offset.
     */
    public void error(String message, String sourceName, int line,
            String lineSource, int lineOffset) {
        type = "Error";
        errorMessage = message;
        errorLine = line;
        errorLineSource = lineSource;
        errorLineOffset = lineOffset;

        this.message.append(getErrorMessage());
    }

    public EvaluatorException runtimeError(String message, String sourceName,
            int line, String lineSource, int lineOffset) {
        type = "Runtime Error";
        rtMessage = message;
        rtLine = line;
        rtLineSource = lineSource;
        rtLineOffset = lineOffset;

        this.message.append(getRuntimeErrorMessage());

        // The returned exception carries the same details for Rhino to throw; the text is already
        // in the buffer by then.
        return new EvaluatorException(message, sourceName, line, lineSource,
                lineOffset);
    }

    public void warning(String message, String sourceName, int line,
            String lineSource, int lineOffset) {
        type = "Warning";
        warnMessage = message;
        warnLine = line;
        warnLineSource = lineSource;
        warnLineOffset = lineOffset;

        this.message.append(getWarningMessage());
    }

    public String getMessages() {
        return message.toString();
    }
}
