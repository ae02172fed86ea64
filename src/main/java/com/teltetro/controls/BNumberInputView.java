/*
 * A numeric field between minus and plus buttons that step the value by detla within min and max,
 * with an optional one-decimal mode and a unit label. Layout attributes are read once from a
 * custom namespace in initialize(AttributeSet) and normalized, and then initialize() builds the
 * view tree; the no-attribute constructor keeps the field defaults. Each value setter goes through
 * updateValue, which reparses, clamps and reformats the text, and each text change ends in
 * updateButtonState, which disables a button once the value reaches its bound.
 */
package com.teltetro.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;

import sm.xue.R;

/**
 * 数字输入控件
 */
public class BNumberInputView extends FrameLayout implements View.OnClickListener, TextWatcher {
    /**
     * Always one fractional digit, so 3 becomes 3.0; used only in decimal mode.
     */
    private final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");//保留一位小数
    private static final String LOCAL_NS = "http://controls.teltetro.com/android";
    private ImageButton reduceButton = null;
    private ImageButton increaseButton = null;
    private EditText numberText = null;
    private TextView unitText = null;
    private OnNumberChangeListener onNumberChangeListener = null;
    private boolean decimal = false; // 是否可输出一位小数
    private float min = 0;
    /**
     * As a float this rounds up to 2^31, but the int casts used on it saturate back to
     * Integer.MAX_VALUE.
     */
    private float max = Integer.MAX_VALUE;
    /**
     * Step size for the buttons; after initialize(AttributeSet) it is at least 0.1 in decimal mode
     * and a whole number of at least 1 otherwise.
     */
    private float detla = 1;
    private float initialValue = 0;
    private boolean editalbe = true; //控件是否可编辑
    private boolean hideButtons = false; // 隐藏按钮
    private boolean hideLeftDivider = false; // 隐藏左侧分割线
    private boolean hideRightDivider = false; // 隐藏右侧分割线
    private String unit = null; // 单位文字

    public BNumberInputView(Context context) {
        super(context);
        initialize();
    }

    public BNumberInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    public BNumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public void setEditalbe(boolean editalbe) {
        this.editalbe = editalbe;
        // Unlike the not-editable path in initialize, this leaves the input type alone and only
        // toggles enabled state, focus and text color.
        if (numberText != null && editalbe == false) {
            numberText.setEnabled(false);
            numberText.setFocusable(false);
            numberText.setTextColor(0xFF888888);
        } else if (numberText != null && editalbe == true) {
            numberText.setEnabled(true);
            numberText.setFocusable(true);
            numberText.setTextColor(getResources().getColor(R.color.green_text));
        }
    }

    public void onClick(View v) {
        if (editalbe) {
            float detlaValue = 0;
            float floatValue = 0;
            // Any other view id leaves the step at 0, so the value is only clamped and snapped.
            switch (v.getId()) {
                case R.id.reduce_button:
                    detlaValue = -detla;
                    break;
                case R.id.increase_button:
                    detlaValue = detla;
                    break;
            }

            try {
                // Raw, unclamped text value, 0 when unparsable; it decides whether the text is
                // first pulled back into range instead of stepped.
                floatValue = Float.parseFloat(getText());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Out-of-range text is only reset to the bound, with no step and no listener call.
            if (floatValue < min) {
                numberText.setText(formatValue(min));
            } else if (floatValue > max) {
                numberText.setText(formatValue(max));
            } else {
                float curValue = getFloatValue() + detlaValue;
                curValue = Math.min(Math.max(curValue, min), max);
                // Snaps down to a multiple of detla unless the remainder is within a thousandth of
                // a full step, which counts as float noise: with detla 5, 7 plus 5 gives 12,
                // remainder 2, so 10 is set.
                float remainder = curValue % detla;
                if (remainder > 0 && detla - remainder > detla / 1000) {
                    curValue = Math.min(Math.max(curValue - remainder, min), max);
                }

                // The listener fires only when the new value differs from the parsed text, so a
                // click at a bound is silent.
                if (curValue != floatValue) {
                    numberText.setText(formatValue(curValue));
                    if (onNumberChangeListener != null) {
                        onNumberChangeListener.onNumberChange();
                    }
                }

                updateButtonState();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, including the setText calls this class makes itself.
        updateButtonState();
    }

    public int getIntValue() {
        int value = (int) min;
        String text = getText();
        try {
            // Text with a decimal point, empty text or an int overflow fails parsing and leaves
            // min, which is then clamped, so 2.5 gives min.
            value = Integer.parseInt(text, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.min(Math.max((int) min, value), (int) max);
    }

    public void setIntValue(int value) {
        if (numberText != null) {
            numberText.setText(formatValue(value));
            updateValue();
        }
    }

    public float getFloatValue() {
        // Unparsable text yields min; the result is always clamped into min and max.
        float value = min;
        String text = getText();
        try {
            value = Float.parseFloat(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.min(Math.max(min, value), max);
    }

    /**
     * In integer mode formatValue truncates, so 2.7 is written as 2 before updateValue clamps and
     * rewrites it.
     */
    public void setFloatValue(float value) {
        if (numberText != null) {
            numberText.setText(formatValue(value));
            updateValue();
        }
    }

    public String getText() {
        String text = "";
        if (numberText != null) {
            text = numberText.getText().toString();
            if (text == null) {
                text = "";
            }
            text = text.trim();
        }
        return text;
    }

    public void setText(String text) {
        if (numberText != null) {
            numberText.setText(text);
        }
        // Does nothing without a text view; non-numeric text is replaced by min.
        updateValue();
    }

    public void setOnNumberChangeListener(OnNumberChangeListener l) {
        this.onNumberChangeListener = l;
    }

    /**
     * Normalizes the current text by parsing, clamping and rewriting it in the current mode; in
     * integer mode text such as 4.0 fails integer parsing and becomes min.
     */
    public void updateValue() {
        if (numberText != null) {
            if (decimal) {
                numberText.setText(formatValue(getFloatValue()));
            } else {
                numberText.setText(formatValue(getIntValue()));
            }
            updateButtonState();
        }
    }

    @SuppressLint("InflateParams")
    protected void initialize() {
        // Inflated without a parent and added with explicit match-parent width and wrap-content
        // height, since a null root drops the layout root's own params.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_number_input, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);

        reduceButton = (ImageButton) view.findViewById(R.id.reduce_button);
        increaseButton = (ImageButton) view.findViewById(R.id.increase_button);

        numberText = (EditText) view.findViewById(R.id.number_text);

        unitText = (TextView) view.findViewById(R.id.unit_text);
        // unit, decimal, editalbe and the hide flags are read here, so they must be set before
        // this runs, which the attribute path does.
        unitText.setText(unit == null ? "" : unit);

        View leftDivider = view.findViewById(R.id.left_divider);
        View rightDivider = view.findViewById(R.id.right_divider);

        if (hideLeftDivider) {
            leftDivider.setVisibility(View.INVISIBLE);
        }

        if (hideRightDivider) {
            rightDivider.setVisibility(View.INVISIBLE);
        }

        if (decimal) {
            numberText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            numberText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        numberText.setText(formatValue(initialValue));

        if (!editalbe) {
            // A non-editable field gets no input type, replacing the numeric one set just above.
            numberText.setInputType(InputType.TYPE_NULL);
        }

        // Runs before the text watcher is attached, so this first normalization does not reach
        // afterTextChanged.
        updateValue();

        if (hideButtons) {
            reduceButton.setVisibility(View.INVISIBLE);
            increaseButton.setVisibility(View.INVISIBLE);
        }

        reduceButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        numberText.addTextChangedListener(this);
    }

    protected void initialize(AttributeSet attrs) {
        decimal = attrs.getAttributeBooleanValue(LOCAL_NS, "decimal", decimal);
        min = attrs.getAttributeFloatValue(LOCAL_NS, "min", min);
        max = attrs.getAttributeFloatValue(LOCAL_NS, "max", max);
        detla = attrs.getAttributeFloatValue(LOCAL_NS, "detla", detla);
        initialValue = attrs.getAttributeFloatValue(LOCAL_NS, "initialValue", initialValue);
        editalbe = attrs.getAttributeBooleanValue(LOCAL_NS, "editalbe", editalbe);
        hideButtons = attrs.getAttributeBooleanValue(LOCAL_NS, "hideButtons", hideButtons);
        hideLeftDivider = attrs.getAttributeBooleanValue(LOCAL_NS, "hideLeftDivider", hideLeftDivider);
        hideRightDivider = attrs.getAttributeBooleanValue(LOCAL_NS, "hideRightDivider", hideRightDivider);
        unit = attrs.getAttributeValue(LOCAL_NS, "unit");
        // Bounds are forced non-negative, then swapped when reversed, so min 10 and max 2 become
        // min 2 and max 10.
        min = Math.max(min, 0);
        max = Math.max(max, 0);
        if (!decimal) {
            min = Math.min(min, Integer.MAX_VALUE);
            max = Math.min(max, Integer.MAX_VALUE);
        }
        if (max < min) {
            float value = min;
            min = max;
            max = value;
        }
        if (decimal) {
            detla = Math.max(Math.abs(detla), 0.1f);
        } else {
            // Integer mode truncates the step and raises it to at least 1, so 2.7 becomes 2 and
            // 0.5 becomes 1.
            detla = Math.max((int) Math.abs(detla), 1);
        }
        initialize();
    }


    /**
     * Accepts only a boxed Float or Integer; any other type fails the Integer cast. Integer mode
     * truncates, so 2.9 is shown as 2.
     */
    private String formatValue(Object value) {
        Float floatValue = 0.0F;
        if (value instanceof Float) {
            floatValue = (Float) value;
        } else {
            floatValue = (float) (Integer) value;
        }
        return decimal ? DECIMAL_FORMAT.format(floatValue) : String.valueOf(floatValue.intValue());
    }

    private void updateButtonState() {
        float value = getFloatValue();
        if (value > max) {
            numberText.setText(formatValue(max));
        }

        if (value < min) {
            numberText.setText(formatValue(min));
        }

        // Bounds are inclusive, so a value equal to max disables the plus button and one equal to
        // min disables the minus button; a button's state is set only when it has to change.
        boolean maxFlag = value >= max;
        boolean minFlag = value <= min;

        if (maxFlag && increaseButton.isEnabled()) {
            increaseButton.setEnabled(false);
        }
        if (!maxFlag && !increaseButton.isEnabled()) {
            increaseButton.setEnabled(true);
        }
        if (minFlag && reduceButton.isEnabled()) {
            reduceButton.setEnabled(false);
        }
        if (!minFlag && !reduceButton.isEnabled()) {
            reduceButton.setEnabled(true);
        }
    }

    public interface OnNumberChangeListener {
        void onNumberChange();
    }
}
