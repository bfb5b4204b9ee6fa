/*
 * Linear map between this field's scale and the base, with the two methods as exact inverses; for
 * example 154 gives a base of about 52.92.
 */
package com.meldevo.a1calc;

class EagMgDlConverter implements Converter {
    final MainActivity activity;

    EagMgDlConverter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public double toBaseValue(double value) {
        return (250000 * value - 3765600) / 656369;
    }

    @Override
    public double toDisplayValue(double value) {
        return (656369 * value + 3765600) / 250000;
    }
}
