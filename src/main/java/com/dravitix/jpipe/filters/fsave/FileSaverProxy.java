/*
 * Bridges a FileSaver filter to its XML configuration. load reads the charset, output (with backup
 * and type attributes) and suffix elements from a lookup node into a new FileSaverConfig, and save
 * writes the same elements back, so the two round-trip. getFilter builds the FileSaver lazily from
 * the current config, and setConfig passes later config changes to a filter that has already been
 * built. Both load and save clear the dirty flags on the proxy and on the config.
 */
package com.dravitix.jpipe.filters.fsave;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.xml.XLookup;

import java.io.File;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FileSaverProxy extends FilterProxy {

    protected FileSaverProxy() {}

    /**
     * The cast requires a FileSaverConfig whenever a filter already exists.
     */
    public void setConfig(FilterConfig config) {
        super.setConfig(config);
        if (this.filter != null) {
            ((FileSaver)this.filter).setConfig((FileSaverConfig)config);
        }
    }

    /**
     * Builds one FileSaver on the first call and returns the same instance afterwards; any later
     * config reaches it only through setConfig.
     */
    public Filter getFilter() throws FilterInitException {
        if (this.filter != null) {
            return this.filter;
        }
        this.filter = new FileSaver((FileSaverConfig)this.config);
        return this.filter;
    }

    public boolean isSource() {
        return false;
    }

    /**
     * The proxy is declared a sink and not a source, matching FileSaver, which reads the source
     * pipe and never writes to the sink pipe.
     */
    public boolean isSink() {
        return true;
    }

    public void load(XLookup lookup) throws FilterInitException {
        try {
            FileSaverConfig config = new FileSaverConfig();
    
            // set id
            config.setFilterId(getId());
    
            // set charset
            Node charsetNode = lookup.selectSingleNode("charset/text()");
            String charsetValue;
            // A missing node, a null value and empty text all leave the charset unset, so the
            // platform default is used.
            if ((charsetNode != null)  && 
                ((charsetValue = charsetNode.getNodeValue()) != null) &&
                (charsetValue.length() > 0)) {
               config.setCharsetName(charsetValue);
            }
    
            // set backup
            Node backupNode = lookup.selectSingleNode("output/@backup");
            String backupValue;
            if ((backupNode != null) &&
                ((backupValue = backupNode.getNodeValue()) != null) &&
                (backupValue.length() > 0)) {
                // Under Boolean parsing only "true", in any letter case, enables backup; any other
                // non-empty text, e.g. "yes", disables it.
                config.enableBackup(new Boolean(backupValue).booleanValue());
            } else {
                // defaut backup is enabled
                config.enableBackup(true);
            }
    
            // set type flags file/url
            boolean urlType = false;
            boolean fileType = true;
            // default is file
            Node typeNode = lookup.selectSingleNode("output/@type");
            String typeValue;
            // An absent or empty type attribute keeps the default file type; any value other than
            // url or file fails the load.
            if ((typeNode != null) &&
                ((typeValue = typeNode.getNodeValue()) != null) &&
                (typeValue.length() > 0)) {
                if ("url".equals(typeValue)) {
                    urlType = true;
                } else if ("file".equals(typeValue)) {
                    fileType = true;
                } else {
                    // unknown type
                    throw new FilterInitException(Messages.format("unknownType", new Object[] { typeValue }));
                }
            }
    
            // set output depending on type
            if (urlType) {
                // The output text becomes a URL string. When it is missing, the config has neither
                // file nor URL, and FileSaver falls back to in-place mode.
                Node outputNode = lookup.selectSingleNode("output/text()");
                String outputValue;
                if ((outputNode != null) &&
                    ((outputValue = outputNode.getNodeValue()) != null) &&
                    (outputValue.length() > 0)) {
                    config.setOutputURL(outputValue);
                }
            } else if (fileType) {
                Node outputNode = lookup.selectSingleNode("output/text()");
                String outputValue;
                if ((outputNode != null) &&
                    ((outputValue = outputNode.getNodeValue()) != null) &&
                    (outputValue.length() > 0)) {
                    // Relative paths are kept as given here; save writes them back as absolute
                    // paths.
                    config.setOutputFile(new File(outputValue));
                }
            } else {
                config.setOutputFile(null);
                config.setOutputURL(null);
            }
  
                // set suffix
            Node suffixNode = lookup.selectSingleNode("suffix/text()");
            String suffixValue;
            // The suffix defaults to ~ when it is missing or empty, matching the FileSaverConfig
            // default.
            if ((suffixNode == null) || 
                ((suffixValue = suffixNode.getNodeValue()) == null) ||
                (suffixValue.length() == 0)) {
                suffixValue = "~";
            }
            // setBackupSuffix switches backup on, so the loaded setting is put back
            boolean backup = config.isBackupEnabled();
            config.setBackupSuffix(suffixValue);
            config.enableBackup(backup);
    
            // The new config replaces the previous one entirely and is marked unchanged, since it
            // matches the XML just read.
            this.config = config;
            this.dirty = false;
            this.config.setDirty(false);
        } catch (TransformerException ex) {
            // Errors from the lookup's selectors arrive as TransformerException and are rethrown
            // wrapped.
            throw new FilterInitException(ex);
        }
    }

    /**
     * Appends charset (only when set), output and suffix elements under parent, using the same
     * names and attributes that load reads.
     */
    public void save(Element parent) {
        FileSaverConfig config = (FileSaverConfig)this.config;
        Document doc = parent.getOwnerDocument();

        if (config.getCharsetName() != null) {
            Element charset;
            charset = doc.createElement("charset");
            charset.appendChild(doc.createTextNode(config.getCharsetName()));
            parent.appendChild(charset);
        }

        Element out;
        out = doc.createElement("output");
        out.setAttribute("backup", Boolean.toString(config.isBackupEnabled()));
        File file = config.getOutputFile();
        String url = config.getOutputURL();
        // A file takes precedence, as in FileSaver.run. With neither set, output is written with
        // no type attribute or text, which load reads back as file type with no output.
        if (file != null) {
            out.setAttribute("type", "file");
            out.appendChild(doc.createTextNode(file.getAbsolutePath()));
        } else if (url != null) {
            out.setAttribute("type", "url");
            out.appendChild(doc.createTextNode(url));
        }
        parent.appendChild(out);

        Element suf;
        suf = doc.createElement("suffix");
        suf.appendChild(doc.createTextNode(config.getBackupSuffix()));
        parent.appendChild(suf);

        this.dirty = false;
        this.config.setDirty(false);
    }
}
