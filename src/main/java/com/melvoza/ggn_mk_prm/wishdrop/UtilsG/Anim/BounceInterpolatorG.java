/*
 * An interpolator that maps elapsed fraction to progress with a damped cosine.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Anim;

import android.view.animation.Interpolator;

/**
 * A damped oscillation that settles on 1: the smaller the amplitude, the faster it settles; the
 * frequency sets how many bounces it makes.
 */
public class BounceInterpolatorG implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public BounceInterpolatorG(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Computes 1 - e^(-t/amplitude)·cos(frequency·t), which is 0 at t = 0. With amplitude 0.2
        // and frequency 20 at t = 1, e^-5 ≈ 0.0067 and cos 20 ≈ 0.408, giving about 0.997.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
