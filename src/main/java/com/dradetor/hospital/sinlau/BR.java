/*
 * Holds data-binding ids as int constants: _all is 0, data is 1.
 */
package com.dradetor.hospital.sinlau;

public class BR {
  public static final int _all = 0;

  public static final int data = 1;
}
