/*
 * A bar with a text field and a finish button, whose text is edited by calls to
 * setTextOnInputEditText with key codes rather than by typing into the field directly. The finish
 * button takes the text, clears the field and makes it unfocusable, then passes the text to the
 * listener. A touch, or a call to inputEtRequestFoucuse, makes the field focusable again and
 * focuses it. The listener is told each time the field gains focus.
 */
package com.belvebex.trime;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KMKeybordEditBar extends LinearLayout {

    private Context mContext;
    private EditText inputEt;
    private TextView finishTv;

    /**
     * The text is read before setText(null) clears it. setFocusable(false) drops focus, so the
     * field stays unfocused until it is touched or refocused in code.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (R.id.toolBarCompleteTv == v.getId()) {
                String text = inputEt.getText().toString();
                inputEt.setText(null);
                inputEt.setFocusable(false);
                if (listener != null) {
                    listener.onEditTextFinished(text);
                }
            }
        }
    };

    private KMKeybordEditBarListener listener;

    public KMKeybordEditBar(Context context) {
        super(context);
        init(context);
    }

    public KMKeybordEditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KMKeybordEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init (Context context) {

        this.mContext = context;

        View view = LayoutInflater.from(mContext).inflate(R.layout.km_keyboard_eadit_bar, this);
        inputEt = view.findViewById(R.id.toolBarEt);
        finishTv = view.findViewById(R.id.toolBarCompleteTv);

        finishTv.setOnClickListener(onClickListener);

        inputEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                Log.i("KMKeybordEditBar","hasFocus = "+hasFocus);
                if (hasFocus && listener != null) {
                    listener.onInputEtChangeFocused();
                }
            }
        });

        // Finishing or inputEtUnFocuse leave the field unfocusable, so a touch has to turn focus
        // back on. Returning false lets the normal touch handling, such as placing the cursor,
        // carry on.
        inputEt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!inputEt.isFocused()){
                    inputEtRequestFoucuse();
                }

               return false;
            }
        });

        // The watcher only logs; it does not change the text.
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("KMKeybordEditBar","afterTextChanged = "+s.toString());
            }
        });

    }

    public EditText getInputEditText() {
        return inputEt;
    }

    public void inputEtRequestFoucuse(){

        if (inputEt == null) {
            return;
        }

        // Both focusable flags are restored first, because requestFocus has no effect on a view
        // that is not focusable.
        inputEt.setFocusable(true);
        inputEt.setFocusableInTouchMode(true);
        inputEt.requestFocus();
    }

    public void inputEtUnFocuse(){
        if (inputEt == null) {
            return;
        }
        // Making a focused view unfocusable also clears its focus, which is how callers take focus
        // away.
        inputEt.setFocusable(false);
    }

    public boolean isInputTextFocuse(){

        return inputEt != null && inputEt.isFocused();
    }

    public void setListener(KMKeybordEditBarListener listener) {
        this.listener = listener;
    }

    /**
     * Edits at the cursor. KEYCODE_DEL deletes the character before it, KEYCODE_SPACE inserts a
     * space, and any other code inserts s. s is ignored for the first two.
     */
    public void setTextOnInputEditText(String s,int keyCode){
        Log.i("KMKeybordEditBar",">>>setTextOnInputEditText s = "+s+",keyCode = "+keyCode);

        if (inputEt == null || (s == null && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_SPACE)) {
            return;
        }

        String preCursorText =  inputEt.getText().toString();
        int count = preCursorText != null ? preCursorText.length() : 0;
        // Only the selection start is used, so a selected range is never replaced as a whole.
        int cursorStatPozition = inputEt.getSelectionStart();

        StringBuffer buffer = new StringBuffer(preCursorText);
        switch (keyCode) {

                case KeyEvent.KEYCODE_DEL:
                    // Delete at position 0, or on empty text, leaves the field unchanged.
                    if (cursorStatPozition <= 0 || preCursorText == null || preCursorText.length() < 1) {
                        return;
                    } else if (cursorStatPozition == count) {
                        preCursorText = preCursorText.substring(0, preCursorText.length() - 1);
                    } else {
                        preCursorText = preCursorText.substring(0, cursorStatPozition - 1) + preCursorText.substring(cursorStatPozition, count);
                    }
                    inputEt.setText(preCursorText);
                    inputEt.setSelection(cursorStatPozition - 1);
                    return;
                case KeyEvent.KEYCODE_SPACE:
                    // The space goes in at the cursor; for example "ab" at position 1 becomes "a
                    // b" with the cursor at 2.
                    buffer.insert(cursorStatPozition, " ");
                    preCursorText = buffer.toString();
                    inputEt.setText(preCursorText);
                    inputEt.setSelection(cursorStatPozition + 1);
                    return;
        }

        // Other codes insert s at the cursor and move the cursor past it: "ab" at position 1 with
        // s "xy" becomes "axyb", with the cursor at 3.
        buffer.insert(cursorStatPozition, s);
        preCursorText = buffer.toString();
        inputEt.setText(preCursorText);
        inputEt.setSelection(cursorStatPozition + s.length());
    }

    /**
     * onEditTextFinished receives the field's text as it was when the finish button was clicked.
     */
    public interface KMKeybordEditBarListener{
        public void onEditTextFinished(String text);

        void onInputEtChangeFocused();
    }
}
