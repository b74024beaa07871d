package com.zenravia.aoelite.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

/**
 * A seek bar for offsets, whose range runs below zero so that getProgress can be negative. Unless
 * the layout or setMin gives another minimum, it runs from -max to max. The minimum exists from
 * API 26; below that the bar starts at 0.
 */
public class NegativeSeekBar extends AOESeekBar {

    public NegativeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getMin() == 0) {
            setMin(-getMax());
        }
    }
}
