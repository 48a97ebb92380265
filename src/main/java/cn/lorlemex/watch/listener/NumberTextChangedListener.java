package cn.lorlemex.watch.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps only digits in a phone-number EditText; spaces, dashes and other characters that are typed
 * or pasted are dropped.
 */
public abstract class NumberTextChangedListener implements TextWatcher {

    private EditText mEditText;

    public NumberTextChangedListener(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (!digits.equals(s.toString())) {
            // Replacing calls this watcher again, with only digits left.
            s.replace(0, s.length(), digits);
            mEditText.setSelection(s.length());
        }
    }
}
