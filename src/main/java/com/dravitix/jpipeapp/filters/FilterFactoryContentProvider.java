package com.dravitix.jpipeapp.filters;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The rows of the filters view: the array of factories FiltersViewPart sets as input.
 */
public class FilterFactoryContentProvider implements IStructuredContentProvider {

    public Object[] getElements(Object input) {
        return (Object[]) input;
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
