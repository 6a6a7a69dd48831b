/*
 * Supplies tree labels and icons for projects and pipelines. The text is the element's name, and
 * the image is loaded through ImageLoader from the element's icon path. Other elements are
 * labelled with toString and get no image.
 */
package com.dravitix.jpipeapp.projects;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ProjectLabelProvider extends LabelProvider
{
	private Image getImage( String ipath )
	{
		return ImageLoader.getImage( ipath );
	}

	public ProjectLabelProvider()
	{
	}

	public String getText( Object element )
	{
		if( element instanceof Project )
		{
			Project p = (Project)element;
			StringBuffer sbuf = new StringBuffer();
			sbuf.append( p.getName() );
			return sbuf.toString();
		}
		else if( element instanceof Pipeline )
		{
			Pipeline p = (Pipeline)element;
			StringBuffer sbuf = new StringBuffer();
			sbuf.append( p.getName() );
			return sbuf.toString();
		}
		else
		{
			// Any element that is neither a Project nor a Pipeline is shown by its toString text.
			return element.toString();
		}
	}

	public Image getImage( Object element )
	{
		if( element instanceof Project )
		{
			Project project = (Project)element;
			return getImage( project.getIcon() );
		}
		else if( element instanceof Pipeline )
		{
			Pipeline pipeline = (Pipeline)element;
			return getImage( pipeline.getIcon() );
		}

		// Returning null means no image is shown for other element types.
		return null;
	}
}
