/*
 * Lets the user preview, pick and save a notification sound for one reminder, whose preference
 * keys start with the "prefex" intent extra. onCreate reads the stored sound URI and ring-mode
 * flag from PrefsHelper, falling back to the "reminder_" defaults, and wires up the views.
 * onResume loads that URI, or the raw beep when it is "0", into a single MediaPlayer. The play
 * toggle, the seek bar and progressUpdater then drive playback and the elapsed-time text. Choosing
 * goes through the system ringtone picker (request 222), and saving writes the URI only when a
 * purchase flag is set, otherwise SaPur is started with request 11.
 */
package com.zenravia.aoelite.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenravia.aoelite.R;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import applist.PrefsHelper;

public class Sv extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Zero means the seek bar maximum is not yet set for the current source; it becomes 1 after
     * the first setMax and is reset to zero whenever the player is reset. Being static, it and the
     * two fields below are shared by every instance of this screen.
     */
    public static int preparedState;
    public static int currentPosition;
    public static int duration;
    public Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer;
    public String soundUri;
    public PrefsHelper.PrefsReader prefs;
    public ImageView soundIcon;
    public TextView soundNameView;
    public TextView soundStartView;
    public TextView soundTimeView;
    public ToggleButton playToggle;
    public SeekBar soundSeekBar;
    public CheckBox followRingModeBox;
    public ImageButton chooseButton;
    public ImageButton cancelButton;
    public ImageButton saveButton;
    public RelativeLayout container;
    public boolean purchased, fullVersion, hasPrefix, ringtonePicked;
    public String prefix;
    /**
     * Reschedules itself every 100 ms while the player is playing. Example: currentPosition 75500
     * ms gives toMinutes 1 and toSeconds 75 minus 60 = 15, so "01:15". Once playback stops, it
     * clears every pending post on the handler, which ends the loop.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                currentPosition = mediaPlayer.getCurrentPosition();
                soundStartView.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                        TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));
                soundSeekBar.setProgress(currentPosition);
                handler.postDelayed(this, 100);
            } else {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * Results other than RESULT_OK are dropped for every request code, since super is only reached
     * on OK. Request 11 sets both flags in memory only; nothing is written to preferences here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                // returned from the purchase screen
                purchased = true;
                fullVersion = true;
            } else if (requestCode == 222) {
                if (resultIntent != null) {
                    try {
                        // Set before the null check, so a result with a null picked URI still
                        // counts as picked while soundUri keeps its previous value.
                        ringtonePicked = true;
                        Uri uri = resultIntent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (uri == null) return;
                        soundUri = uri.toString();
                        try {
                            // Clearing the statics lets the prepared listener set the new seek bar
                            // maximum. The synchronous prepare fires that listener, which
                            // refreshes the name and total-time text.
                            preparedState = 0;
                            currentPosition = 0;
                            duration = 0;
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(this, uri);
                            mediaPlayer.setLooping(false);
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Requests persistable access using only the read and write bits the
                        // result actually granted. Any exception here, as from a URI that cannot
                        // be persisted, is swallowed by the outer catch.
                        int flags = resultIntent.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(uri, flags);
                    } catch (Throwable e) {
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, resultIntent);
            }
        }
    }

    /**
     * The play toggle is also registered here but has no branch; its behaviour lives in its
     * checked-change listener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.choose) {
            pickRingtone();
        } else if (id == R.id.cancel) {
            onBackPressed();
        } else if (id == R.id.save) {
            // A purchase is stored as "p"; nothing stores "pw".
            if (purchased || fullVersion) {
                // Writes only when the screen was opened with a prefix and a sound was picked in
                // this session; otherwise the screen simply closes. After SaPur returns, the user
                // must press save again, because result 11 does not save.
                if (hasPrefix && ringtonePicked) {
                    PrefsHelper.getPrefs(Sv.this).edit().putString(prefix + "_" + "soundPath", soundUri).apply();
                }
                onBackPressed();
            } else if (ringtonePicked) {
                Intent myIntent = new Intent(Sv.this, SaPur.class);
                startActivityForResult(myIntent, 11);
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            attrs.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attrs);
        }
        prefs = PrefsHelper.getPrefs(this);
        purchased = prefs.getBoolean("p", false);
        fullVersion = prefs.getBoolean("pw", false);
        // Keys are the prefix plus "_soundPath": prefix "water" reads "water_soundPath", falling
        // back to "reminder_soundPath", then to "0".
        hasPrefix = getIntent().hasExtra("prefex");
        if (getIntent().hasExtra("prefex")) prefix = getIntent().getStringExtra("prefex");
        String def = prefs.getString("reminder_soundPath", "0");
        soundUri = prefs.getString(prefix + "_" + "soundPath", def);
        boolean defaultFollowRingMode = prefs.getBoolean("reminder_follow_ringmode", false);
        boolean followRingMode = prefs.getBoolean(prefix + "_" + "follow_ringmode", defaultFollowRingMode);
        // One player serves the whole activity; it is reset and prepared again in onResume and
        // after each pick.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            handler.removeCallbacksAndMessages(null);
            soundSeekBar.setProgress(0);
            playToggle.setChecked(false);
            soundStartView.setText(String.format("%02d:%02d", 0, 0));
        });
        // The extension is stripped only when the last dot is not the first character: "chime.ogg"
        // becomes "chime", while ".hidden" stays as it is.
        mediaPlayer.setOnPreparedListener(mp -> {
            if (soundUri.equals("0")) {
                soundNameView.setText(
                        getString(R.string.defaultt));
            } else {
                String displayname = getDisplayName(Uri.parse(soundUri));
                if (displayname.lastIndexOf(".") > 0) {
                    displayname = displayname.substring(0, displayname.lastIndexOf("."));
                }
                soundNameView.setText(displayname);
            }
            duration = mp.getDuration();
            if (preparedState == 0) {
                soundSeekBar.setMax(duration);
                preparedState = 1;
            }
            soundTimeView.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
        });
        container = findViewById(R.id.container);
        followRingModeBox = findViewById(R.id.reminder_sound_mode);
        soundIcon = findViewById(R.id.sound_icon);
        soundNameView = findViewById(R.id.sound_name);
        soundStartView = findViewById(R.id.sound_start);
        soundTimeView = findViewById(R.id.sound_time);
        soundSeekBar = findViewById(R.id.soundTimeSeekBar);
        playToggle = findViewById(R.id.sound_play);
        chooseButton = findViewById(R.id.choose);
        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);
        followRingModeBox.setChecked(followRingMode);
        playToggle.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        soundSeekBar.setOnSeekBarChangeListener(this);
        // Writes as soon as the box changes, independent of the save button and the purchase
        // flags.
        followRingModeBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsHelper.getPrefs(Sv.this).edit().putBoolean(prefix + "_" + "follow_ringmode", isChecked).apply();
        });
        playToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mediaPlayer == null) return;
            // Duration and position are read again after start; the maximum is set here only if
            // the prepared listener has not already set it.
            if (isChecked) {
                mediaPlayer.start();
                duration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();
                if (preparedState == 0) {
                    soundSeekBar.setMax(duration);
                    preparedState = 1;
                }
                soundTimeView.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
                soundStartView.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                        TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));
                soundSeekBar.setProgress(currentPosition);
                handler.postDelayed(progressUpdater, 100);
            } else {
                // Pause keeps the position, so checking the toggle again resumes from that point.
                // Removing all callbacks with a null token also cancels progressUpdater.
                mediaPlayer.pause();
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Drops the icon image while the screen is hidden; onResume sets it again.
        soundIcon.setImageBitmap(null);
        // Unchecking pauses a playing sound, so play starts it again after onResume prepares it.
        playToggle.setChecked(false);
        try {
            // Stop leaves the player unable to start until it is prepared again, which the reset
            // and prepare in onResume provide.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
        } catch (Exception e) {
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        soundIcon.setImageResource(R.drawable.ic_music);
        try {
            // "0" stands for the bundled default beep
            if (soundUri.equals("0")) {
                // The offset and length pick out the beep resource inside the packaged file;
                // try-with-resources closes the descriptor after prepare has run.
                try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.beep)) {
                FileDescriptor fd = afd.getFileDescriptor();
                mediaPlayer.reset();
                preparedState = 0;
                currentPosition = 0;
                duration = 0;
                mediaPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                }
            } else {
                mediaPlayer.reset();
                preparedState = 0;
                currentPosition = 0;
                duration = 0;
                mediaPlayer.setDataSource(this, Uri.parse(soundUri));
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            // A failed load is only printed; the screen stays open with the player unprepared.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the field makes the toggle listener return early for any late event.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking applies only while playing; a drag while paused moves the bar but leaves the
        // player's position unchanged. Posting with zero delay refreshes the time text at once.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seekBar.getProgress());
            handler.postDelayed(progressUpdater, 0);
        }
    }

    /**
     * Content URIs are queried for DISPLAY_NAME; any other scheme, an empty result or a failed
     * query falls back to the last path segment, so "/sdcard/Sounds/bell.mp3" gives "bell.mp3".
     */
    public String getDisplayName(Uri uri) {
        String result = null;

        try {
            if (uri.getScheme().equals("content")) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(
                                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public void pickRingtone() {
        try {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // Shows notification sounds only, with no current sound preselected; the result comes
            // back to onActivityResult as request 222. If no picker can be started, the exception
            // is ignored and nothing happens.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.choose));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
            startActivityForResult(intent, 222);
        } catch (Exception ex) {
        }
    }
}
