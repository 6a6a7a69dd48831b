/*
 * Wraps a label string and returns it as its text form.
 */
package com.dravitix.jpipeapp.pipeline;

public class Marker {
  private String label;
  
  public Marker(String label)
  {
    this.label = label;
  }
  
  public String toString()
  {
    return label;
  }
}
