package org.cyririo.eshterakyar.Other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that tells a listener when its drop-down opens and when it closes again.
 */
public class CustomSpinner extends Spinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }

    private OnSpinnerEventsListener spinnerEventsListener;
    private boolean opened = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        this.spinnerEventsListener = listener;
    }

    /**
     * A tap opens the drop-down.
     */
    @Override
    public boolean performClick() {
        opened = true;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    /**
     * The drop-down takes the window's focus while it is open, so regaining it means it closed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (opened && hasWindowFocus) {
            closed();
        }
    }

    /**
     * Closes the open drop-down: Spinner dismisses its popup when detached from the window.
     */
    public void dismiss() {
        onDetachedFromWindow();
        if (opened) {
            closed();
        }
    }

    private void closed() {
        opened = false;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerClosed(this);
        }
    }
}
