/*
 * Ties one input field to its converter and keeps the other fields, the level bar, the pointer and
 * the result text in step with what is typed. Its text listener is attached only while its field
 * has focus. The other fields are then unfocused, so the values it writes into them do not fire
 * their watchers. Parsable text becomes a base value that is shown in every other field and passed
 * to updateValue. Unparsable text clears the others and dims the display.
 */
package com.meldevo.a1calc;

import android.support.v4.view.ViewCompat;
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

        // Only the focus listener is set here; onFocusChange adds and drops the text listener.
        this.editField.setOnFocusChangeListener(this);
    }

    void clearText() {
        editField.setText("");
    }

    void setDisplayedValue(double value) {
        editField.setText(MainActivity.numberFormat.format(converter.toDisplayValue(value)));
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        activity.scheduleKeyboardHide();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        double value;
        try {
            // Empty text, a lone "-" or a lone "." throws here and takes the reset path.
            value = Double.parseDouble(editable.toString());
        } catch (NumberFormatException e) {
            // NaN marks that there is no value, so onWindowFocusChanged skips redrawing and NaN is
            // what gets saved.
            activity.currentValue = Double.NaN;
            for (InputWatcher input : activity.inputs)
                if (input != this)
                    input.clearText();

            ViewCompat.animate(activity.barView).setDuration(100L).alpha(0.2f).start();
            ViewCompat.animate(activity.pointerView).setDuration(100L).alpha(0f).start();
            activity.resultText.setVisibility(View.INVISIBLE);
            return;
        }

        for (InputWatcher input : activity.inputs) {
            double base = converter.toBaseValue(value);

            if (input != this)
                input.setDisplayedValue(base);

            double percent = activity.updateValue(base);

            ViewCompat.animate(activity.barView).setDuration(100L).alpha(1f).start();

            // This is the room the pointer can travel: an area of 400 px and a pointer of 40 px
            // give 360 px, so 49.8 percent moves it about 179 px.
            final float offset = activity.pointerArea.getWidth() - activity.pointerView.getWidth();

            // Fades the pointer in and slides it to the percent position; the later duration, 300 ms,
            // holds for both.
            ViewCompat.animate(activity.pointerView).setDuration(100L).alpha(1f).setDuration(300L).translationX(offset * (float) (percent / 100)).start();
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
            // Cancels a pending hide, so leaving the field does not close the keyboard later.
            activity.handler.removeMessages(0);
        }
    }
}
