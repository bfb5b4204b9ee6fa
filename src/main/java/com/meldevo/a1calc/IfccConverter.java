/*
 * Identity converter: this field's scale is the base scale, so both directions return the value
 * unchanged and updateValue receives it as typed.
 */
package com.meldevo.a1calc;

class IfccConverter implements Converter {
    final MainActivity activity;

    IfccConverter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public double toBaseValue(double value) {
        return value;
    }

    @Override
    public double toDisplayValue(double value) {
        return value;
    }
}
