package com.dalredex.xincheweishi.common.weight;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of the 6-digit SMS verification code. When the code is complete the callback receives it
 * with the number of characters the last change added: 1 when the last digit was typed, the whole
 * length when the code was filled at once (setText from a received SMS, paste).
 */
public class PswText extends EditText {

    public static final int LENGTH = 6;

    public interface InputCallBack {
        void onInputFinish(String psw, int length);
    }

    private InputCallBack mCallBack;

    public PswText(Context context) {
        this(context, null);
    }

    public PswText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PswText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == LENGTH && count > 0 && mCallBack != null) {
                    mCallBack.onInputFinish(s.toString(), count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setInputCallBack(InputCallBack cb) {
        mCallBack = cb;
    }

    public String getPsw() {
        return getText().toString();
    }

    public void clearPsw() {
        setText("");
    }
}
