package com.dravitix.jpipe.filters.red;

/** Identifies the command type. */
public interface CommandType {
  /** Append command type. */
  int APPEND = 1;
  /** Insert command type. */
  int INSERT = 2;
  /** Delete command type. */
  int DELETE = 3;
  /** Substitute command type. */
  int SUBSTITUTE = 4;
  /** Output command type. */
  int OUTPUT = 5;

  /**
   * Display names indexed by the constants above; index 0 fills the unused slot.
   */
  String[] stringRep = {"Error", "Append", "Insert", "Delete", "Substitute", "Output"};
}
