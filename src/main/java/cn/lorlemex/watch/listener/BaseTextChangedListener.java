package cn.lorlemex.watch.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the text of an EditText at most maxLength characters long; whatever is typed past that is
 * cut off. Subclasses override the callbacks and call super.
 */
public class BaseTextChangedListener implements TextWatcher {

    private int mMaxLength;
    private EditText mEditText;

    public BaseTextChangedListener(int maxLength, EditText editText) {
        mMaxLength = maxLength;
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
        if (s.length() > mMaxLength) {
            // Cutting the text calls this watcher again, with the text now in range.
            s.delete(mMaxLength, s.length());
            mEditText.setSelection(s.length());
        }
    }
}
