/*
 * An EditText that shows its right compound drawable as a clear button only while it has focus and
 * holds text; tapping that icon empties the field and notifies the Listener. init registers the
 * view as its own touch and focus listener, and a TextWatcher updates the icon as the text
 * changes. The public listener setters are overridden so that a caller's listeners are stored and
 * called after the view's own handling instead of replacing it.
 */
package com.pritatix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText implements View.OnTouchListener,
        View.OnFocusChangeListener {
    /**
     * Caller's touch listener; it only receives touches that fall outside the clear icon's hit
     * zone.
     */
    View.OnTouchListener touchListener;
    /**
     * Taken once from the right drawable slot during init; if the layout set no right drawable it
     * stays null and the icon never appears.
     */
    private Drawable clearDrawable;
    private OnFocusChangeListener focusChangeListener;
    private Listener listener;
    Context context;
    //==============================================================================================
    // Instance
    //==============================================================================================
    public interface Listener {
        public void didClearText();
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    //==============================================================================================
    // Initialization
    //==============================================================================================


    public ClearableEditText(final Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    //==============================================================================================
    // Listeners
    //==============================================================================================

    @Override
    public void setOnTouchListener(final OnTouchListener l) {
        // Stores the caller's listener rather than registering it, so the view's own onTouch stays
        // attached and forwards to it.
        this.touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener f) {
        this.focusChangeListener = f;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        boolean consumed = false;
        final Drawable rightDrawable = getCompoundDrawables()[2];
        // The hit zone is the strip just left of the right padding. For example, width 400,
        // paddingRight 16 and icon width 48 give x > 336. The check is only reached while the icon
        // is showing.
        if (rightDrawable != null && motionEvent.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            // The text is cleared only on ACTION_UP, but every event in the zone is consumed, so
            // down and move events there never reach touchListener.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
            }
            consumed = true;
        } else if (touchListener != null) {
            consumed = touchListener.onTouch(view, motionEvent);
        }
        return consumed;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the icon appears only if there is already text; on losing focus it
            // is always hidden.
            final boolean visible = ClearableEditText.isNotEmpty(getText());
            setClearIconVisible(visible);
        } else {
            setClearIconVisible(false);
        }

        // The caller's focus listener runs after the icon state has been updated.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    //==============================================================================================
    // Private
    //==============================================================================================

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        this.context = context;
        // Runs after the super constructor, so a drawable set through XML attributes is already in
        // the right slot. Index 2 of getCompoundDrawables is the right slot.
        clearDrawable = getCompoundDrawables()[2];
        // setCompoundDrawables draws using the drawable's existing bounds, so they are set here to
        // its intrinsic size.
        if (clearDrawable != null)
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // Calls super because the overridden setters would only store this object instead of
        // registering it.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        // Field initializers run as soon as super(...) returns, so mTextWatcher is already
        // assigned when the constructors call init.
        addTextChangedListener(mTextWatcher);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable rightDrawable = visible ? clearDrawable : null;

        // Keeps the left, top and bottom drawables and swaps only the right slot.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start,
                                  final int before, final int count) {
            // Only updates the icon while the field is focused, so text set on an unfocused field
            // leaves the icon hidden. The setText("") in onTouch passes through here and hides the
            // icon.
            if (isFocused()) {
                setClearIconVisible(ClearableEditText.isNotEmpty(s.toString()));
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                                      final int count, final int after) {
        }
    };

    public static boolean isNotEmpty(final CharSequence str) {
        return !ClearableEditText.isEmpty(str);
    }

    public static boolean isEmpty(final CharSequence str) {
        // Treats null the same as zero length.
        return str == null || str.length() == 0;
    }
}
