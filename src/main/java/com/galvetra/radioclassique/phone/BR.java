package com.galvetra.radioclassique.phone;

/**
 * A data binding holder class. Do not read or modify.
 */
public class BR {
  /**
   * Only the catch-all id 0 is declared, so there are no bindable property ids.
   */
  public static final int _all = 0;
}
