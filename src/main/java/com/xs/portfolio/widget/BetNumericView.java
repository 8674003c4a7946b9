/*
 * Numeric entry widget with step buttons whose type, step, bounds, default, colour and text size
 * come from styled attributes read by index. A TextWatcher checks every edit. Empty text becomes
 * 0, text that fails the integer or float check reverts to the last accepted value, and accepted
 * values are clamped to whichever bounds were set. The buttons add or subtract the step, clamp to
 * one bound, rewrite the text and then notify the optional listener. Typed edits do not notify it.
 */
package com.xs.portfolio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.xs.portfolio.R;
import com.xs.portfolio.fragment.IValueChangeLisner;
import com.xs.portfolio.util.NumberValidationUtils;

public class BetNumericView extends LinearLayout {
    ImageButton btnInc;
    ImageButton btnDec;
    EditText edtValue;
    Context ctx;
    IValueChangeLisner valueLisner;
    boolean hasMaxValue;
    boolean hasMinValue;

    public void setValueChangeLisner(IValueChangeLisner valueLisner) {
        this.valueLisner = valueLisner;
    }

    public void clearValueChangeLisner() {
        this.valueLisner = null;
    }

    public BetNumericView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BetNumricTextView);
        // Any non-zero type selects decimal mode, which formats with String.valueOf or with two
        // decimal places.
        final int type = typedArray.getInteger(4, 0);//默认为整数
        int bgColor = typedArray.getColor(0, -1);
        final float stepValue = typedArray.getFloat(1, 0);
        final int textsize = typedArray.getDimensionPixelSize(3, -1);
        // hasValue tells an absent bound apart from an explicit 0, so the 0 fallback of getFloat
        // never acts as a limit on its own.
        hasMaxValue = typedArray.hasValue(6);
        final float maxValue = typedArray.getFloat(6, 0);
        hasMinValue = typedArray.hasValue(5);
        final float minValue = typedArray.getFloat(5, 0);
        final float defaultValue = typedArray.getFloat(2, 0f);
        typedArray.recycle();
        ctx = context;
        LayoutInflater.from(context).inflate(R.layout.inc_reduc_text, this);
        btnInc = (ImageButton) findViewById(R.id.increase);
        btnDec = (ImageButton) findViewById(R.id.decrease);
        edtValue = (EditText) findViewById(R.id.value);
        edtValue.clearFocus();
        if (type == 0) {
            // Integer mode truncates the default, for example 2.7 shows as 2.
            edtValue.setText(String.valueOf((int) defaultValue));
        } else {
            edtValue.setText(String.valueOf(defaultValue));
        }
        edtValue.setSelection(edtValue.getText().length());
        edtValue.setBackgroundColor(bgColor);
        // -1 is the fallback used when the text-size attribute is not set.
        if (textsize != -1) {
            edtValue.setTextSize(textsize);
        }
        TextWatcher tw = new TextWatcher() {
            // Last accepted text, restored when an edit fails the number check.
            String preString;
            // Re-entry guard: setText below changes the field, which calls afterTextChanged again,
            // and this flag makes that nested call do nothing.
            boolean isChanged = false;
            {
                // Seeded once from the default already written above, so the watcher must be built
                // after that setText.
                preString = edtValue.getText().toString();
            }

            private void setText(String text) {
                isChanged = true;
                if (hasMaxValue) {
                    // Bounds are compared as floats, for example a max of 100 in integer mode
                    // turns "150" into "100".
                    if (Float.parseFloat(text) > maxValue) {
                        text = type == 0 ? String.valueOf((int) maxValue) : String.valueOf(maxValue);
                    }
                }
                if (hasMinValue) {
                    if (Float.parseFloat(text) < minValue) {
                        text = type == 0 ? String.valueOf((int) minValue) : String.valueOf(minValue);
                    }
                }
                // Writes only when clamping changed the text, avoiding a redundant nested change.
                if (!text.equals(edtValue.getText().toString())) {
                    edtValue.setText(text);
                }
                isChanged = false;
                edtValue.invalidate();
            }


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isChanged) {
                    // An emptied field is replaced with 0 rather than left blank.
                    if (edtValue.getText().toString().length() == 0) {
                        setText("0");
                    } else {
                        //如果为整数
                        if (type == 0) {
                            // Rejected text reverts to preString; accepted text still goes through
                            // setText so the bounds apply.
                            if (!NumberValidationUtils.isPositiveInteger(edtValue.getText().toString())) {
                                setText(preString);
                            } else {
                                setText(edtValue.getText().toString());
                            }
                        } else {
                            if (!NumberValidationUtils.isFloat(edtValue.getText().toString())) {
                                setText(preString);
                            } else {
                                setText(edtValue.getText().toString());
                            }
                        }
                    }
                    // Recorded after any revert or clamp, so the next rejected edit falls back to
                    // this corrected text.
                    preString = edtValue.getText().toString();
                }
            }
        };
        edtValue.addTextChangedListener(tw);
        btnInc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edtValue.getText().toString();
                // An empty field counts as 0, for example step 5 turns "" into 5.
                if (TextUtils.isEmpty(text)) {
                    text = "0";
                }
                float value = Float.parseFloat(text);
                value += stepValue;
                // Only the upper bound is applied here; setting the text then runs the watcher,
                // which checks both bounds again.
                if (hasMaxValue) {
                    if (value > maxValue) {
                        value = maxValue;
                    }
                }
                if (type == 0) {
                    edtValue.setText(String.valueOf((int) value));
                } else {
                    // Decimal mode shows two places, for example 1.5 plus a step of 0.25 shows
                    // "1.75"; integer mode truncates, so 3.9 shows 3.
                    edtValue.setText(String.format("%.2f", value));
                }
                edtValue.setSelection(edtValue.getText().length());
                // setText runs the watcher synchronously, so the listener receives the text after
                // validation.
                if (valueLisner != null) {
                    valueLisner.onValueChanged(BetNumericView.this, edtValue.getText().toString());
                }
            }

        });
        btnDec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edtValue.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    text = "0";
                }
                float value = Float.parseFloat(text);
                value -= stepValue;
                // Only the lower bound is applied on decrease, for example min 0, value 2 and step
                // 5 give 0.
                if (hasMinValue) {
                    if (value < minValue) {
                        value = minValue;
                    }
                }
                if (type == 0) {
                    edtValue.setText(String.valueOf((int) value));
                } else {
                    edtValue.setText(String.format("%.2f", value));
                }
                edtValue.setSelection(edtValue.getText().length());
                if (valueLisner != null) {
                    valueLisner.onValueChanged(BetNumericView.this, edtValue.getText().toString());
                }
            }
        });
    }

    public String getValue() {
        return edtValue.getText().toString();
    }

    /**
     * Text set here still passes through the watcher, so it is validated and clamped, but the
     * listener is not notified.
     */
    public void setValue(String val) {
        edtValue.setText(val);
    }
}
