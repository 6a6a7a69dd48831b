/*
 * Converts the filters view's three visibility flags to and from a memento, as the strings "true"
 * or "false" under the keys sourcesEnabled, processorsEnabled and sinksEnabled. The static helpers
 * are used by the view's own init and saveState, and also by createElement, which builds a fresh
 * view and restores the flags into it.
 */
package com.dravitix.jpipeapp.filters;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class FiltersViewPartFactory implements IElementFactory {

    public static final String ID = "com.dravitix.jpipeapp.filters.FiltersViewPartFactory";

    public FiltersViewPartFactory() {
        super();
    }

    @Override
    public IAdaptable createElement(IMemento memento) {
        FiltersViewPart part = new FiltersViewPart();
        restoreElement(memento, part);
        return part;
    }

    public static void restoreElement(IMemento memento, FiltersViewPart part) {
        // A null memento, for example on a first start, leaves the view's defaults.
        if (memento == null)
            return;

        String s;

        // A missing key keeps the current value. Boolean.valueOf reads any value other than "true"
        // (ignoring case) as false, so "yes" gives false.
        if ((s = memento.getString("sourcesEnabled")) != null)
            part.setSourcesEnabled(Boolean.valueOf(s).booleanValue());

        if ((s = memento.getString("processorsEnabled")) != null)
            part.setProcessorsEnabled(Boolean.valueOf(s).booleanValue());

        if ((s = memento.getString("sinksEnabled")) != null)
            part.setSinksEnabled(Boolean.valueOf(s).booleanValue());
    }

    public static void saveElement(FiltersViewPart part, IMemento memento) {
        memento.putString("sourcesEnabled", Boolean.toString(part.isSourcesEnabled()));
        memento.putString("processorsEnabled", Boolean.toString(part.isProcessorsEnabled()));
        memento.putString("sinksEnabled", Boolean.toString(part.isSinksEnabled()));
    }
}
