/*
 * Stand-in for the colour-picker dialog of com.github.danielnilsson9:colorpickerview, which no
 * registry serves. It keeps the names the app calls (the factories h and j, the listener methods
 * e and t) and was written from those calls alone.
 */
package com.github.danielnilsson9.colorpickerview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog that lets the user pick a colour from a grid of swatches or with red, green and blue
 * bars (and an alpha bar when asked), with a preview. OK hands the colour to the host activity's
 * listener through e(key, dialogId, color); cancel, back or a touch outside call t(dialogId).
 * Without alpha the picked colour is opaque. A locked picker (the colour belongs to the full
 * version) marks its title with a lock; the pick still goes to the host, which decides what a
 * locked pick does.
 */
public class ColorPickerDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

    public interface ColorPickerDialogListener {
        /** The colour picked with OK in the dialog dialogId, opened for key. */
        void e(String key, int dialogId, int color);

        /** The dialog dialogId was closed without a pick. */
        void t(int dialogId);
    }

    private static final int[] SWATCHES = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548,
            0xFFFFFFFF, 0xFF9E9E9E, 0xFF000000};

    private View preview;
    private SeekBar redBar, greenBar, blueBar, alphaBar;

    public static ColorPickerDialogFragment h(int dialogId, String title, String ok, String cancel, int color, boolean alpha) {
        return j(null, dialogId, title, ok, cancel, color, alpha, false);
    }

    public static ColorPickerDialogFragment j(String key, int dialogId, String title, String ok, String cancel, int color, boolean alpha, boolean locked) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putString("ok", ok);
        args.putString("cancel", cancel);
        args.putInt("color", color);
        args.putBoolean("alpha", alpha);
        args.putBoolean("locked", locked);
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Activity activity = getActivity();
        int dp = Math.round(activity.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16 * dp, 16 * dp, 16 * dp, 0);
        preview = new View(activity);
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 48 * dp);

        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(5);
        for (final int swatch : SWATCHES) {
            View view = new View(activity);
            view.setBackgroundColor(swatch);
            view.setOnClickListener(v -> setColor(swatch));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = params.height = 36 * dp;
            params.setMargins(4 * dp, 4 * dp, 4 * dp, 4 * dp);
            grid.addView(view, params);
        }
        layout.addView(grid);

        redBar = addBar(layout, Color.RED);
        greenBar = addBar(layout, Color.GREEN);
        blueBar = addBar(layout, Color.BLUE);
        if (args.getBoolean("alpha")) {
            alphaBar = addBar(layout, Color.GRAY);
        }
        setColor(savedInstanceState != null ? savedInstanceState.getInt("color") : args.getInt("color"));

        String title = args.getString("title");
        return new AlertDialog.Builder(activity, getTheme())
                .setTitle(args.getBoolean("locked") ? title + " \uD83D\uDD12" : title)
                .setView(layout)
                .setPositiveButton(args.getString("ok"), (dialog, which) -> {
                    if (getActivity() instanceof ColorPickerDialogListener) {
                        ((ColorPickerDialogListener) getActivity()).e(args.getString("key"), args.getInt("id"), getColor());
                    }
                })
                .setNegativeButton(args.getString("cancel"), (dialog, which) -> dismissed())
                .create();
    }

    private SeekBar addBar(LinearLayout layout, int tint) {
        SeekBar bar = new SeekBar(layout.getContext());
        bar.setMax(255);
        bar.setProgressTintList(ColorStateList.valueOf(tint));
        bar.setThumbTintList(ColorStateList.valueOf(tint));
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar);
        return bar;
    }

    private void setColor(int color) {
        redBar.setProgress(Color.red(color));
        greenBar.setProgress(Color.green(color));
        blueBar.setProgress(Color.blue(color));
        if (alphaBar != null) {
            alphaBar.setProgress(Color.alpha(color));
        }
        preview.setBackgroundColor(getColor());
    }

    private int getColor() {
        return Color.argb(alphaBar != null ? alphaBar.getProgress() : 255,
                redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (preview != null) {
            preview.setBackgroundColor(getColor());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissed();
    }

    private void dismissed() {
        if (getActivity() instanceof ColorPickerDialogListener) {
            ((ColorPickerDialogListener) getActivity()).t(getArguments().getInt("id"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (redBar != null) {
            outState.putInt("color", getColor());
        }
    }
}
