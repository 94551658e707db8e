/*
 * Callback contract letting a component react to a back press.
 */
package com.pritatix.interfaces;

public interface OnBackPressedEvent {

     void onBackPressed();
}
