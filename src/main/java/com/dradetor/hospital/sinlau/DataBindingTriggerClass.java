/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.dradetor.hospital.sinlau;

public class DataBindingTriggerClass {
}
