package com.zenravia.aoelite.utils;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The Lottie view Eo2 adds for its shine and LED animations. LottieAnimationView already pauses
 * while hidden and resumes when shown again.
 */
public class LottieAnimationViewVis extends LottieAnimationView {

    public LottieAnimationViewVis(Context context) {
        super(context);
    }
}
