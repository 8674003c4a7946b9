/*
 * Integer stepper whose buttons either delegate to the hosting context or change the field
 * themselves. If the context implements ViewHolder, each press is reported with this view and its
 * id, and the host decides what to do. Otherwise the view adds or subtracts 1 from its own parsed
 * value. The id starts empty and lets a host tell several steppers apart.
 */
package com.xs.portfolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.xs.portfolio.R;

public class NumericView extends LinearLayout {
    private final String TAG = getClass().getSimpleName();

    private ViewHolder mHolder;
    Context ctx;
    ImageButton btnInc;
    ImageButton btnDec;
    EditText edtValue;
    private String _id;
    NumericView that;

    public interface ViewHolder{
        void increase(NumericView who, String id);
        void decrease(NumericView who, String id);
    }

    public NumericView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        try {
            // A context that is not a ViewHolder leaves mHolder null and only logs, which selects
            // the self-contained mode.
            mHolder = (ViewHolder) ctx;
        } catch (ClassCastException e) {
            Log.v(TAG, ctx.toString() + " should implement ViewHolder");
        }
        LayoutInflater.from(context).inflate(R.layout.widget_numeric, this);
        btnInc = (ImageButton)findViewById(R.id.btn_increase);
        btnDec = (ImageButton)findViewById(R.id.btn_decrease);
        edtValue = (EditText) findViewById(R.id.edt_numeric_value);

        btnInc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increase();
            }
        });
        btnDec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrease();
            }
        });
        // Hosts receive "" as the id until set_id is called.
        _id = "";
        that = this;
    }


    /**
     * 增加
     */
    protected void increase() {
        if(mHolder != null){
            mHolder.increase(that, _id);
        }else{
            // Without a holder the value moves by one from the parsed text, for example "" or "x"
            // reads as 0 and becomes 1.
            Integer val = getValue();
            ++val;
            edtValue.setText(val.toString());
        }
    }

    /**
     * 降低
     */
    protected void decrease() {
        if(mHolder != null){
            mHolder.decrease(that, _id);
        }else {
            // No lower bound applies, so 0 becomes -1.
            Integer val = getValue();
            --val;
            edtValue.setText(val.toString());
        }
    }

    public Integer getValue() {
        // A cleared field, or one that is not a whole number, counts as 0.
        try {
            return Integer.parseInt(edtValue.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null val throws on toString.
     */
    public void setValue(Integer val) {
        edtValue.setText(val.toString());
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
