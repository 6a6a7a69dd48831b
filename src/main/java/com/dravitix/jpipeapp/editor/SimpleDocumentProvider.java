/*
 * Lets a text editor read and write the file behind a path editor input. path converts the input's
 * IPath to an nio Path, createDocument loads the file, and doSaveDocument writes it back; I/O
 * errors become CoreExceptions. No annotation model or runnable context is supplied.
 */
package com.dravitix.jpipeapp.editor;

import com.dravitix.jpipeapp.JPipeApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * Reads and writes the plain text file of an IPathEditorInput.
 */
public class SimpleDocumentProvider extends AbstractDocumentProvider {

    private Path path(Object element) {
        // The element must be an IPathEditorInput, or the cast throws ClassCastException.
        return ((IPathEditorInput) element).getPath().toFile().toPath();
    }

    protected IDocument createDocument(Object element) throws CoreException {
        try {
            // The file is read whole and decoded with the platform default charset.
            return new Document(new String(Files.readAllBytes(path(element))));
        } catch (IOException ex) {
            // The IOException is wrapped in an ERROR status under the bundle ID, so the editor
            // framework reports it as a CoreException.
            throw new CoreException(new Status(IStatus.ERROR, JPipeApplication.ID_BUNDLE, ex.getMessage(), ex));
        }
    }

    protected IAnnotationModel createAnnotationModel(Object element) {
        return null;
    }

    protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
            throws CoreException {
        try {
            // Encodes with the same default charset as createDocument; the monitor and the
            // overwrite flag are not used.
            Files.write(path(element), document.get().getBytes());
        } catch (IOException ex) {
            throw new CoreException(new Status(IStatus.ERROR, JPipeApplication.ID_BUNDLE, ex.getMessage(), ex));
        }
    }

    protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
        return null;
    }
}
