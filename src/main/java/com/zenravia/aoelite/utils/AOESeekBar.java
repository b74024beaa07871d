package com.zenravia.aoelite.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar of the settings screens, declared in their layouts. The screens use it as a plain
 * SeekBar: seekbarAdjust finds any bar by id as an AOESeekBar and steps it by one.
 */
public class AOESeekBar extends SeekBar {

    public AOESeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
