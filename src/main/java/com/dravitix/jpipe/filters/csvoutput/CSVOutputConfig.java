/*
 * Adds a field separator, comma by default, and a quote-all flag, on by default, to the file saver
 * settings for the file-writing CSV output.
 */
package com.dravitix.jpipe.filters.csvoutput;

import com.dravitix.jpipe.filters.fsave.FileSaverConfig;

/**
 * Extended and simplified FileSaverConfig for csv output.
 */
public class CSVOutputConfig extends FileSaverConfig
{
  private char separator = ',';
  /**
   * When true, every non-null field is quoted, whatever it contains.
   */
  private boolean quoteAllFields = true;
  
  public void setSeparator(char separator)
  {
     this.separator = separator;
  }

  public char getSeparator()
  {
    return separator;
  }

  public void quoteAllFields(boolean enabled)
  {
     this.quoteAllFields = enabled;
  }

  public boolean getQuoteAllFields()
  {
    return quoteAllFields;
  }
}
