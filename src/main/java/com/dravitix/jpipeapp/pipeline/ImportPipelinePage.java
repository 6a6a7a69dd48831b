/*
 * Loads a pipeline definition file the user picks, lets them rename it and choose its working
 * directory, and returns the configured Pipeline to the wizard. The file Browse handler builds the
 * Pipeline from the file, fills the name box (which runs NameTextHandler) and enables the
 * working-directory controls, which stay disabled until a load succeeds. The radio handler
 * switches between the project's working directory and the pipeline's own, and the directory
 * Browse handler picks or creates a directory. The handlers share workingDir (the remembered base
 * directory) and autoSelectedDir (whether the directory box follows the name). The project must be
 * set through setSelectedProject before the file Browse or radio handlers run, and getPipeline
 * needs a loaded pipeline.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportPipelinePage extends WizardPage
        implements ProjectProcessor
{
  /**
   * Page name passed to the WizardPage constructor.
   */
  public static final String ID_PAGE = "importPage";
  
  private Text             locationText;  // pipeline filename
  private Text             nameText;      // name of pipeline
  private Text             workingDirText;

  private FileDialog       importFileDialog;
  private DirectoryDialog  workingDirDialog;

  private Button           wdirButton;
  private Button           radio1, radio2;

  // error area for reporting working dir feedback
  private Label            errorArea;

  // The pipeline definition file
  private File             importFile;

  private File             pipelineWorkingDir; // new working dir

  private Pipeline         pipeline;    // the pipeline itself

  /**
   * Base directory remembered across radio switches and name edits; null until the project option,
   * a browse or a name edit first fills it.
   */
  private String           workingDir;

  /**
   * True while the directory box follows the project option, so name edits append the name to
   * workingDir; radio2 and a browsed directory clear it.
   */
  private boolean          autoSelectedDir;

  private Project          project;

  /**
   * Attached to radio1 only: SWT also sends a selection event to a radio button when it loses
   * selection, so choosing radio2 runs this handler too, and the radio2 branch handles it.
   */
  private static class FlipDirHandler extends SelectionAdapter
  {
    private final ImportPipelinePage page;

    private FlipDirHandler(ImportPipelinePage page)
    {
      super();
      this.page = page;
    }

    public void widgetSelected(SelectionEvent evt)
    {
      if (page.radio1.getSelection())
      {
        // The first switch to the project option fills workingDir from the project; later switches
        // reuse the stored value, which may be a browsed directory.
        if (page.workingDir == null)
          page.workingDir = page.project.getWorkingDirectory().getAbsolutePath();
        page.workingDirText.setText(page.workingDir);
        page.autoSelectedDir = true;
      }
      else if (page.radio2.getSelection())
      {
        // Saves a browsed dir so switching back to radio1 can restore it; a dir that follows the
        // name already has its base in workingDir.
        if (!page.autoSelectedDir)
          page.workingDir = page.workingDirText.getText();
        // The radios are enabled only after a load, so a pipeline is present here.
        page.workingDirText.setText(page.pipeline.getWorkingDirectory().getAbsolutePath());
        page.autoSelectedDir = false;
      }
    }
  }

  /*
   * Working directory dialog handler
   */
  private static class DirSelectionHandler extends SelectionAdapter
  {
    private final ImportPipelinePage page;

    private DirSelectionHandler(ImportPipelinePage page)
    {
      super();
      this.page = page;
    }

    public void widgetSelected(SelectionEvent evt)
    {
      // Opens the dialog at the directory currently typed in the box, or at its parent.
      page.initWorkingDir();
      String path = page.workingDirDialog.open();
      if (path != null)
      {
        page.workingDir = path;
        File wdir = new File(path);
        page.workingDirText.setText(path);
        if (wdir.exists())
        {
          if (!wdir.isDirectory())
          {
            page.setErrorMessage("Working directory is not a directory");
            page.setPageComplete(false);
            return;
          }
        }
        else
          // create the dir
          if (!wdir.mkdirs())
          {
            page.setErrorMessage("Could not create working directory");
            page.setPageComplete(false);
            return;
          }

        // A browsed directory is used as it is; later name edits no longer rewrite it.
        page.autoSelectedDir = false;
        page.setErrorMessage(null);
        page.setPageComplete(true);
      }
    }
  }

  private static class FileSelectionHandler extends SelectionAdapter
  {
    private final ImportPipelinePage page;

    private FileSelectionHandler(ImportPipelinePage page)
    {
      super();
      this.page = page;
    }

    public void widgetSelected(SelectionEvent evt)
    {
      // Opens the dialog at the current location text, with the file name preselected when that
      // text is not a directory.
      page.initImport();
      String path = page.importFileDialog.open();
      // cancelled in filebox ... return
      if (path == null)
        return;

      // A failed load keeps the pipeline loaded before, so the box is set back to its file.
      String loaded = page.locationText.getText();
      // Any exception from loading or from the steps below is reported in the catch block.
      try
      {
        // Set before loading so the box shows the chosen path while it loads.
        page.locationText.setText(path);

        File file = new File(path);

        // load pipeline now
        page.pipeline = new Pipeline(file);
        // setText fires NameTextHandler now, before the working dir below is chosen. Its own
        // setText then overwrites whatever the handler wrote.
        page.nameText.setText(page.pipeline.getName());
        page.nameText.setEnabled(true);

        // The starting directory follows the selected radio: the project's working directory or
        // the one stored in the loaded pipeline.
        File wdir = null;
        if (page.radio1.getSelection())
        {
          wdir = page.project.getWorkingDirectory();
          page.autoSelectedDir = true;
        }
        else
        {
          wdir = page.pipeline.getWorkingDirectory();
          page.autoSelectedDir = false;
        }
        // Overwrites whatever NameTextHandler wrote to the directory box when the name was set
        // above.
        page.workingDirText.setText(wdir.getAbsolutePath());
        page.workingDirText.setEnabled(true);
        page.wdirButton.setEnabled(true);
        page.radio1.setEnabled(true);
        page.radio2.setEnabled(true);

        // (try to) make sure working directory exists
        // return without error if all is ok
        if (wdir.exists())
        {
          if (!wdir.isDirectory())
          {
            page.setErrorMessage("Working directory is not a directory");
            page.setPageComplete(false);
            return;
          }
        }
        else
          // create the dir
          if (!wdir.mkdirs())
          {
            page.setErrorMessage("Could not create working directory");
            page.setPageComplete(false);
            return;
          }

        page.setErrorMessage(null);
        page.setPageComplete(true);
      }
      catch (Exception ex)
      {
        // The earlier pipeline and the enabled controls stay as they were; only the location text
        // is restored.
        MessageDialog.openError(page.getShell(), "Error in Import", ex.getMessage());
        page.setErrorMessage(ex.getMessage());
        page.locationText.setText(loaded);
      }
    }
  }

  /**
   * Empty or blank names and names containing the platform separator leave the page incomplete.
   */
  private class NameTextHandler implements ModifyListener
  {
    /**
     * Runs on every edit, including the setText calls from the file Browse handler.
     */
    public void modifyText(ModifyEvent evt)
    {
      String name = nameText.getText();

      // complete if name present
      if (name.trim().length() == 0)
      {
        setPageComplete(false);
        setErrorMessage("Pipeline name cannot be empty");
      }
      // make sure file separator is not in name
      else if (name.indexOf(File.separatorChar) >= 0)
      {
        setPageComplete(false);
        setErrorMessage("Pipeline name cannot any contain '" + File.separatorChar + "' character(s)");
      }
      else if ((name = name.trim()).length() > 0)
      {
        setPageComplete(true);
        // Example: workingDir "/p/work" and name "run1" put the canonical form of "/p/work/run1"
        // in the box.
        if (autoSelectedDir)
        {
          // With no remembered base, whatever the box holds becomes the base, so later edits
          // replace the leaf instead of stacking names.
          if (workingDir == null)
            workingDir = workingDirText.getText();
          setWorkingDir(workingDir, name);
        }
        setErrorMessage(null);
      }
    }
  }

  /**
   * Display dir-related error
   */
  private void showDirError(String error)
  {
    // Directory problems go to the label inside the group, not to the wizard message, and do not
    // change page completeness.
    if (errorArea != null)
      errorArea.setText(error);
  }

  /*
   * Append to the existing working dir
   */
  private void setWorkingDir(String parent, String leaf)
  {
    try
    {
      // Only reports whether the directory exists and is writable; it creates nothing.
      // getCanonicalPath may throw, which the catch shows in the label.
      File dir = new File(parent + "/" + leaf);
      workingDirText.setText(dir.getCanonicalPath());
      if (!dir.exists())
        showDirError("Directory does not exist");
      else if (!dir.canWrite())
        showDirError("Cannot write to directory");
      else
        showDirError("");
    }
    catch (IOException ex)
    {
      showDirError(ex.getMessage());
    }
  }

  /*
   * Initialise the filebox from the textbox
   */
  private void initImport()
  {
    // After setSelectedProject the text holds the project directory, so the dialog opens there.
    File file = new File(locationText.getText());
    if (file.isDirectory())
      importFileDialog.setFilterPath(file.getAbsolutePath());
    else
    {
      String dir = file.getParent();
      if (dir != null)
        importFileDialog.setFilterPath(dir);
      importFileDialog.setFileName(file.getAbsolutePath());
    }
  }

  /*
   * Initialise the filebox from the textbox
   */
  private void initWorkingDir()
  {
    // Like initImport, but no file name is preselected.
    File wdir = new File(workingDirText.getText());
    if (wdir.isDirectory())
      workingDirDialog.setFilterPath(wdir.getAbsolutePath());
    else
    {
      String dir = wdir.getParent();
      if (dir != null)
        workingDirDialog.setFilterPath(dir);
    }
  }

  public ImportPipelinePage()
  {
    super(ID_PAGE);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  public void createControl(Composite parent)
  {
    setTitle("Import Pipeline");
    setDescription("Select File to Import From");

    Composite container = new Composite(parent, SWT.NULL);
    FormLayout layout  = new FormLayout();
    layout.spacing     = 10;
    layout.marginWidth = 10;
    layout.marginHeight = 5;
    container.setLayout(layout);

    // import from: label
    Label importLabel = new Label(container, SWT.RIGHT);
    importLabel.setText("Import From: ");
    FormData importLabelData = new FormData();
    importLabelData.left = new FormAttachment(0, 0);
    importLabelData.top  = new FormAttachment(0, 0);
    importLabel.setLayoutData(importLabelData);

    // browse button
    Button browseButton = new Button(container, SWT.PUSH);
    browseButton.setText("Browse...");
    browseButton.addSelectionListener(new FileSelectionHandler(this));
    FormData browseData = new FormData();
    browseData.right = new FormAttachment(100, 0);
    browseData.top   = new FormAttachment(0, 0);
    browseButton.setLayoutData(browseData);

    // import file location path textbox
    locationText = new Text(container, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
    FormData locationData = new FormData();
    locationData.left     = new FormAttachment(importLabel, 0);
    locationData.top      = new FormAttachment(0, 0);
    locationData.right    = new FormAttachment(browseButton, 0);
    locationText.setLayoutData(locationData);

    // new pipeline name: label
    Label nameLabel = new Label(container, SWT.RIGHT);
    nameLabel.setText("Pipeline Name: ");
    FormData nameLabelData = new FormData();
    // The name label's right edge sits at the location box's left edge, and the name box below
    // shares that box's right edge.
    nameLabelData.right = new FormAttachment(locationText, 0);
    nameLabelData.top   = new FormAttachment(locationText, 0);
    nameLabel.setLayoutData(nameLabelData);

    // pipeline name textbox
    nameText = new Text(container, SWT.SINGLE | SWT.BORDER);
    nameText.addModifyListener(new NameTextHandler());
    nameText.setEnabled(false);
    FormData nameData = new FormData();
    nameData.left   = new FormAttachment(nameLabel, 0);
    nameData.top    = new FormAttachment(locationText, 0);
    nameData.right  = new FormAttachment(locationText, 0, SWT.RIGHT);
    nameText.setLayoutData(nameData);

    // group for working dir options
    Group wdirGroup = new Group(container, SWT.SHADOW_ETCHED_IN);
    wdirGroup.setText("Working Directory: ");
    FormData wdirGroupData = new FormData();
    wdirGroupData.left  = new FormAttachment(0, 0);
    wdirGroupData.right = new FormAttachment(100, 0);
    wdirGroupData.top   = new FormAttachment(nameText, 0);
    wdirGroup.setLayoutData(wdirGroupData);
    FormLayout wdirLayout  = new FormLayout();
    wdirLayout.spacing     = 10;
    wdirLayout.marginWidth = 10;
    wdirLayout.marginHeight = 5;
    wdirGroup.setLayout(wdirLayout);

    // Radio 1: use project working dir
    radio1 = new Button(wdirGroup, SWT.RADIO);
    radio1.setText("Use Working Directory from the Project");
    // Project directory is the default; every working-directory control stays disabled until a
    // pipeline loads.
    radio1.setSelection(true);
    radio1.setEnabled(false);
    FlipDirHandler flipHandler = new FlipDirHandler(this);
    radio1.addSelectionListener(flipHandler);
    FormData radio1Data = new FormData();
    radio1Data.left     = new FormAttachment(0, 0);
    radio1Data.top      = new FormAttachment(0, 0);
    radio1.setLayoutData(radio1Data);

    // Radio 2: use pipeline working dir
    radio2 = new Button(wdirGroup, SWT.RADIO);
    radio2.setText("Use Working Directory from the imported Pipeline");
    radio2.setEnabled(false);
    FormData radio2Data = new FormData();
    radio2Data.left = new FormAttachment(0, 0);
    radio2Data.top  = new FormAttachment(radio1, 0);
    radio2.setLayoutData(radio2Data);

    // browse button
    wdirButton = new Button(wdirGroup, SWT.PUSH);
    wdirButton.setText("Browse...");
    wdirButton.addSelectionListener(new DirSelectionHandler(this));
    wdirButton.setEnabled(false);
    FormData wdirButtonData = new FormData();
    wdirButtonData.right = new FormAttachment(100, 0);
    wdirButtonData.top   = new FormAttachment(radio2, 0);
    wdirButton.setLayoutData(wdirButtonData);

    // working directory path textbox
    workingDirText = new Text(wdirGroup, SWT.SINGLE | SWT.BORDER);
    workingDirText.setEnabled(false);
    FormData workingDirData = new FormData();
    workingDirData.left   = new FormAttachment(0, 0);
    workingDirData.top    = new FormAttachment(radio2, 0);
    workingDirData.right  = new FormAttachment(wdirButton, 0);
    workingDirText.setLayoutData(workingDirData);

    // the error area
    errorArea = new Label(wdirGroup, SWT.NONE);
    // Two line breaks reserve height so later messages do not resize the layout.
    errorArea.setText("\n\n");          // pre-allocate space
    FormData errorData = new FormData();
    errorData.left   = new FormAttachment(0, 0);
    errorData.top    = new FormAttachment(workingDirText, 0);
    errorData.right  = new FormAttachment(100, 0);
    errorArea.setLayoutData(errorData);

    // alloc file dialogs
    importFileDialog = new FileDialog(getShell(), SWT.OPEN);
    String[] extensions = { "*.pml" , "*.xml"};
    importFileDialog.setFilterExtensions(extensions);

    workingDirDialog  = new DirectoryDialog(getShell());

    locationText.setFocus();
    // The page stays incomplete until a file loads and its directory checks pass.
    setPageComplete(false);
    setControl(container);
  }

  /**
   * Called with the project chosen on the earlier page; the file and radio handlers dereference
   * project, so it must run before they do.
   */
  public void setSelectedProject(Project project)
  {
    this.project = project;

    importFile = this.project.getWorkingDirectory();

    // The boxes are filled only if createControl has already built them.
    if ((locationText != null) && (workingDirText != null))
    {
      String path = importFile.getAbsolutePath();
      locationText.setText(path);
      workingDirText.setText(path);
    }
  }
  
  /**
   * Copies the name and directory boxes into the loaded pipeline and returns that same object;
   * throws if no pipeline has been loaded.
   */
  public Pipeline getPipeline()
  {
    pipeline.setName(nameText.getText());
    pipeline.setWorkingDirectory(new File(workingDirText.getText()));
    return pipeline;
  }
}
