package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input field with an error line under it. The field sits in a horizontal row (inputLayout) so
 * that a subclass can add a control beside it; the error line shows only while it holds text.
 */
public class NXInputEditView extends LinearLayout {

    private static final int TEXT_COLOR = 0xFF212121;
    private static final int HINT_COLOR = 0xFF757575;
    private static final int ERROR_TEXT_COLOR = 0xFFD32F2F;

    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    protected LinearLayout inputLayout;
    protected EditText editText;
    private TextView errorTextView;

    private NPTextChangedListener listener;

    public NXInputEditView(Context context) {
        super(context);
        createChildren(context);
    }

    public NXInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createChildren(context);
    }

    public NXInputEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createChildren(context);
    }

    private void createChildren(Context context) {
        setOrientation(VERTICAL);

        inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(HORIZONTAL);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextColor(TEXT_COLOR);
        editText.setHintTextColor(HINT_COLOR);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputLayout.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        errorTextView = new TextView(context);
        errorTextView.setTextColor(ERROR_TEXT_COLOR);
        errorTextView.setVisibility(GONE);
        addView(errorTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void clearText() {
        editText.setText("");
    }

    public String getText() {
        return editText.getText().toString();
    }

    public Editable getTextEditable() {
        return editText.getText();
    }

    public int getTextLength() {
        return editText.length();
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Shows message under the field; null or "" hides the error line.
     */
    public void setErrorMessage(String message) {
        errorTextView.setText(message);
        errorTextView.setVisibility(message == null || message.isEmpty() ? GONE : VISIBLE);
    }

    public void setFocus() {
        editText.requestFocus();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setImeOption(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    /**
     * Callers pass a text variation alone (TYPE_TEXT_VARIATION_PASSWORD): without a class it is a
     * text variation.
     */
    public void setInputType(int inputType) {
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
            inputType |= InputType.TYPE_CLASS_TEXT;
        }
        editText.setInputType(inputType);
    }

    public void setListener(NPTextChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the text (the listener hears it, as it hears typing) and puts the cursor at its end.
     */
    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    /**
     * Masks the field's text, as for a password.
     */
    public void setTransformationMethod() {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
