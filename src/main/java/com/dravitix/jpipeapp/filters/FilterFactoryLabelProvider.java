/*
 * Gives each row of the filters view the label and icon of its FilterFactory.
 */
package com.dravitix.jpipeapp.filters;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels a filter factory by its label and icon.
 */
public class FilterFactoryLabelProvider extends LabelProvider {

    public String getText(Object element) {
        // Each element must be a FilterFactory, or the cast fails.
        return ((FilterFactory) element).getLabel();
    }

    public Image getImage(Object element) {
        return ImageLoader.getImage(((FilterFactory) element).getIcon());
    }
}
