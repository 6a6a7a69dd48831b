/*
 * Holds the settings a FileSaver reads: destination file or URL, backup switch and suffix, and
 * output charset.
 */
package com.dravitix.jpipe.filters.fsave;

import com.dravitix.jpipe.filters.FilterConfig;

import java.io.File;

public class FileSaverConfig extends FilterConfig {

    /**
     * When non-null, FileSaver uses fixed-file mode whatever outputURL holds.
     */
    protected File outputFile;

    protected boolean backup = true;

    /**
     * Appended to the absolute path to name backups, with a number added after it when that name
     * is taken.
     */
    protected String backupSuffix = "~";

    /**
     * Null means the platform default charset.
     */
    protected String charsetName;

    protected String outputURL;

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputURL(String outputURL) {
        this.outputURL = outputURL;
    }

    public String getOutputURL() {
        return this.outputURL;
    }

    public void enableBackup(boolean backup) {
        this.backup = backup;
    }

    public boolean isBackupEnabled() {
        return backup;
    }

    /**
     * Setting a suffix also switches backup on, so a caller that wants backup off must call
     * enableBackup afterwards, as FileSaverProxy.load does.
     */
    public void setBackupSuffix(String backupSuffix) {
        this.backup = true;
        this.backupSuffix = backupSuffix;
    }

    public String getBackupSuffix() {
        return backupSuffix;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public String getCharsetName() {
        return charsetName;
    }
}
