/*
 * Adds a button to the input row that the parent builds, so the button sits to the right of the
 * text field, and the error line stays under both. Each constructor runs the parent's constructor
 * first, which creates inputLayout and editText, and only then adds the button.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.Button;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * An input field with a button at its right (such as "resend" beside a code field) and the error
 * line under both.
 */
public class NXRightClickableEditTextView extends NXInputEditView {

    private Button rightButton;

    public NXRightClickableEditTextView(Context context) {
        super(context);
        createRightButton(context);
    }

    public NXRightClickableEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createRightButton(context);
    }

    public NXRightClickableEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createRightButton(context);
    }

    private void createRightButton(Context context) {
        rightButton = new Button(context);
        // WRAP_CONTENT sizes the button to its text, and the field, with weight 1, takes the rest
        // of the row's width.
        inputLayout.addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFilter(InputFilter[] filters) {
        // Replaces any filters already on the field, such as a length limit.
        editText.setFilters(filters);
    }

    public void setRightButtonListener(NXClickListener listener) {
        // NXClickListener drops a tap that comes within 500 ms of the last one it passed on.
        rightButton.setOnClickListener(listener);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }
}
