package com.meldevo.a1calc;

import android.support.v4.view.au;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

class InputWatcher implements TextWatcher, View.OnFocusChangeListener {
    final MainActivity activity;

    EditText editField;
    Converter converter;

    InputWatcher(MainActivity activity, EditText editField, Converter converter) {
        this.activity = activity;
        this.editField = editField;
        this.converter = converter;

        // The text listener is attached only while this field has focus, so setText from other
        // watchers does not feed back into them.
        this.editField.setOnFocusChangeListener(this);
    }

    void clearText() {
        editField.setText("");
    }

    void setDisplayedValue(double value) {
        editField.setText(MainActivity.numberFormat.format(converter.toDisplayValue(value)));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        activity.scheduleKeyboardHide();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        double value;
        try {
            // Empty or partial input such as "" or "." lands here and resets every other field.
            value = Double.parseDouble(editable.toString());
        } catch (NumberFormatException e) {
            // Clearing the other fields is safe from recursion because they have no text listener
            // without focus.
            activity.currentValue = Double.NaN;
            for (InputWatcher e1 : activity.inputs)
                if (e1 != this)
                    e1.clearText();

            au.i(activity.barView).a(100L).a(0.2f).b();
            au.i(activity.pointerView).a(100L).a(0f).b();
            activity.resultText.setVisibility(View.INVISIBLE);
            return;
        }

        for (InputWatcher e : activity.inputs) {
            // The same base value goes to every field and to updateValue, so all fields show one
            // consistent value.
            double base = converter.toBaseValue(value);

            if (e != this)
                e.setDisplayedValue(base);

            double percent = activity.updateValue(base);

            au.i(activity.barView).a(100L).a(1f).b();

            final float offset = activity.pointerArea.getWidth() - activity.pointerView.getWidth();

            // Fades the pointer in over 100 ms, then slides it over 300 ms to the percent
            // position.
            au.i(activity.pointerView).a(100L).a(1f).a(300L).b(offset * (float) (percent / 100)).b();
            activity.resultText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            editField.addTextChangedListener(this);
            activity.scheduleKeyboardHide();
        } else {
            editField.removeTextChangedListener(this);
            // Losing focus cancels any pending keyboard hide.
            activity.handler.removeMessages(0);
        }
    }
}
