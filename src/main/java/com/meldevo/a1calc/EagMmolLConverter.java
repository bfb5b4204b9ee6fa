/*
 * Linear map between this field's scale and the base, with the two methods as exact inverses; for
 * example 8.6 gives a base of about 53.41.
 */
package com.meldevo.a1calc;

class EagMmolLConverter implements Converter {
    final MainActivity activity;

    EagMmolLConverter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public double toBaseValue(double value) {
        return (2500000 * value - 2079200) / 363633;
    }

    @Override
    public double toDisplayValue(double value) {
        return (363633 * value + 2079200) / 2500000;
    }
}
