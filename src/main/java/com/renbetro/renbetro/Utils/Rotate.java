package com.renbetro.renbetro.Utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * Transition that animates a change of View rotation, e.g. the arrow AddItem flips.
 */
public class Rotate extends Transition {

    private static final String PROPNAME_ROTATION = "com.renbetro.renbetro:rotate:rotation";

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    private void captureValues(TransitionValues transitionValues) {
        transitionValues.values.put(PROPNAME_ROTATION, transitionValues.view.getRotation());
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // Views that appear or disappear have only one side; there is no rotation to animate.
        if (startValues == null || endValues == null) {
            return null;
        }
        float start = (Float) startValues.values.get(PROPNAME_ROTATION);
        float end = (Float) endValues.values.get(PROPNAME_ROTATION);
        return ObjectAnimator.ofFloat(endValues.view, View.ROTATION, start, end);
    }
}
