/*
 * Holds data-binding property ids; only _all, with id 0, is defined.
 */
package com.pritatix;

public class BR {
    public static final int _all = 0;
}
