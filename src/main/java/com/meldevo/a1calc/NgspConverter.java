package com.meldevo.a1calc;

/**
 * Inverse pair: toBaseValue(toDisplayValue(x)) gives x back, apart from rounding.
 */
class NgspConverter implements Converter {
    final MainActivity activity;

    NgspConverter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public double toBaseValue(double value) {
        return (25000 * value - 53800) / 2287;
    }

    @Override
    public double toDisplayValue(double value) {
        return (2287 * value + 53800) / 25000;
    }
}
