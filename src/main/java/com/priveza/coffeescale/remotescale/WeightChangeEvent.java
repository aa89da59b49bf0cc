/*
 * Carries a weight value with two boolean flags, copied by the constructor into public, mutable
 * fields.
 */
package com.priveza.coffeescale.remotescale;

public class WeightChangeEvent {
    public float newWeight;
    public boolean if_ounce;
    public boolean isCinco;
    public WeightChangeEvent(float newWeight, boolean if_ounce, boolean isCinco) {
        this.newWeight = newWeight;
        this.if_ounce = if_ounce;
        this.isCinco = isCinco;
    }
}
