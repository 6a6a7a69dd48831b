/*
 * Holds the same separator and quote-all settings on a plain filter config; CSVOutput2 reads them
 * and sends lines to a pipe instead of writing a file.
 */
package com.dravitix.jpipe.filters.csvoutput;

import com.dravitix.jpipe.filters.FilterConfig;

public class CSVOutputConfig2 extends FilterConfig
{
  private char separator = ',';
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
