/*
 * Adapts a Pipeline to the workbench editor-input interface. Identity, hash code and icon are
 * taken from the pipeline's output file. The name and tooltip are taken from the pipeline's name
 * and documentation.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.pipeline.Pipeline;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input wrapping a pipeline.
 */
public class PipeEditorInput implements IEditorInput {
	
	private Pipeline pipeline;
	
	/**
	 * Private, so an input cannot be built without a pipeline.
	 */
	private PipeEditorInput() {
		super();
	}
	
	public PipeEditorInput(Pipeline pipeline) {
		super();
		this.pipeline = pipeline;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		File outputFile = pipeline.getOutputFile();
		if(outputFile == null)
			return null;
		else
			return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(outputFile.toString());
	}
	
	public int hashCode() {
		File outputFile = pipeline.getOutputFile();
		// Agrees with equals: inputs that compare equal share an output file and therefore a hash.
		return outputFile == null ? 0 : outputFile.hashCode();
	}
	
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj instanceof PipeEditorInput == false)
			return false;
		if(obj == null)
			return false;
		File other = ((PipeEditorInput) obj).pipeline.getOutputFile();
		// Inputs without an output file never equal another input, only themselves through the
		// identity check.
		if(other == null)
			return false;
		File _this = pipeline.getOutputFile();
		if(_this == null)
			return false;
		return _this.equals(other);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// Null tells the workbench not to save this input between sessions.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		// Always true, so the workbench keeps listing editors for this input.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		return pipeline.getName();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		// Documentation, when present, replaces the name as the tooltip.
		if(pipeline.getDocumentation() == null)
			return pipeline.getName();
		else
			return pipeline.getDocumentation();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Returns this only when the requested class is PipeEditorInput or a subtype of it.
		if(PipeEditorInput.class.isAssignableFrom(adapter))
			return this;
		else
			return null;
	}
	
	public Pipeline getPipeline() {
		return pipeline;
	}
	
}
