/*
 * Two-way mapping between one field's shown scale and the shared base scale.
 */
package com.meldevo.a1calc;

interface Converter {
    public double toBaseValue(double value);

    public double toDisplayValue(double value);
}
