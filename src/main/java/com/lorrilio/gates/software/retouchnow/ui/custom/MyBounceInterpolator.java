/*
 * Interpolates as 1 − e^(−t/amplitude)·cos(frequency·t), a damped oscillation around 1 that gives
 * a bounce.
 */
package com.lorrilio.gates.software.retouchnow.ui.custom;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

     public MyBounceInterpolator(double amplitude, double frequency) {
         mAmplitude = amplitude;
         mFrequency = frequency;
     }

    @Override
    public float getInterpolation(float time) {
         // At t=0 the result is 0. With amplitude 0.2 and frequency 20, at t=1: e^(−5)≈0.0067 and
         // cos(20)≈0.41, which gives about 0.997.
         return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                         Math.cos(mFrequency * time) + 1);
     }
 }
