/*
 * Arranges the initial views of the workbench window around the editor area, placing each relative
 * to the editor area or a view added before it, so the order of the calls matters.
 */
package com.dravitix.jpipeapp;

import com.dravitix.jpipeapp.filters.DocViewPart;
import com.dravitix.jpipeapp.filters.FiltersViewPart;
import com.dravitix.jpipeapp.filters.pager.PagerViewPart;
import com.dravitix.jpipeapp.help.HelpView;
import com.dravitix.jpipeapp.parts.properties.PropertiesViewPart;
import com.dravitix.jpipeapp.projects.ProjectView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * The perspective "com.dravitix.jpipeapp.perspective": projects and properties on the left, the
 * editor area in the middle, the filters and their documentation on the right, console and pager
 * below.
 */
public class Perspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(true);

        // The ratio is the share of the left or top part, so the project view takes a quarter of
        // the width.
        layout.addView(ProjectView.ID_PROJECT_VIEW, IPageLayout.LEFT, 0.25f, editorArea);
        // Properties go under the projects, which keep 60 percent of the height.
        layout.addView(PropertiesViewPart.ID_VIEW, IPageLayout.BOTTOM, 0.6f, ProjectView.ID_PROJECT_VIEW);
        // The editor keeps 70 percent and the filters view takes the right 30 percent.
        layout.addView(FiltersViewPart.ID_FILTERS_VIEW, IPageLayout.RIGHT, 0.7f, editorArea);
        layout.addView(DocViewPart.ID_DOCVIEW, IPageLayout.BOTTOM, 0.5f, FiltersViewPart.ID_FILTERS_VIEW);

        IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.65f, editorArea);
        bottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);
        bottom.addView(PagerViewPart.ID_VIEW);
        // The help view opens in this folder later but is not shown at first.
        bottom.addPlaceholder(HelpView.ID_VIEW);
    }
}
