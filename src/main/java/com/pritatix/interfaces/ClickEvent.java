/*
 * Callback contract for reacting to a click on a given View.
 */
package com.pritatix.interfaces;

import android.view.View;

public interface ClickEvent {
     void onClickEvent(View view);
}
