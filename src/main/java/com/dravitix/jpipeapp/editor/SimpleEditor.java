/*
 * Text editor that never allows smart insert mode and loads and saves its content through a
 * SimpleDocumentProvider.
 */
package com.dravitix.jpipeapp.editor;

import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditorExtension3;

public class SimpleEditor extends AbstractTextEditor {

    /**
     * ID of the editor.
     */
    public static final String ID_EDITOR =
        "com.dravitix.jpipeapp.editor.SimpleEditor";

    /**
     * Constructs a SimpleEditor.
     */
    public SimpleEditor() {
        // Passing false marks smart insert as not allowed, so only plain insert mode is used.
        configureInsertMode(ITextEditorExtension3.SMART_INSERT, false);
        setDocumentProvider(new SimpleDocumentProvider());
    }
}
