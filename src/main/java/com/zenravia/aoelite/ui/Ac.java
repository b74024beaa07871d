/*
 * Runs a list screen that loads CustomUser entries through AppListLoader into a RecyclerView with
 * drag reordering, search filtering and per-entry colour picking, under a collapsing app bar. A
 * seek bar sets a default time, stored in prefs as "default_time" or "default_time_on" depending
 * on the selected radio button. Non-premium users see a premium thumb, their changes are not
 * saved, and the SaPur screen opens with request code 11; a RESULT_OK from it sets the "p" flag.
 * onResume reattaches the adapter and restarts the loader, and onPause empties the list and
 * detaches the adapter. The static accessors at the end give callers holding an instance access to
 * its fields and loaders.
 */
package com.zenravia.aoelite.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import applist.AppListLoader;
import applist.ItemMoveCallback;
import applist.LanguageCodes;
import applist.PrefsHelper;
import applist.ViewHolderBinder;

import adapters.CustomUsersAdapter;
import models.CustomUser;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoelite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class Ac extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, ViewHolderBinder,
        ColorPickerDialogFragment.ColorPickerDialogListener {

    public Locale currentLocale;
    public boolean premium;
    public List<CustomUser> apps = new ArrayList<>();
    public CustomUsersAdapter adapter;
    public  String title;
    public PrefsHelper.PrefsReader prefs;
    public RecyclerView recyclerView;
    public CharSequence searchQuery;
    public LinearLayout savingProgress;
    public String timeKeySuffix;
    public int defaultTime;
    public SeekBar timeSeekBar;
    public TextView lightingTimeText;
    public ItemTouchHelper itemTouchHelper;

    /**
     * Inverts formatDuration: "2 minute and 5 second" loses "second", becomes "2 : 5 " and gives
     * 2*60+5 = 125. Text with no "minute", such as "7 second", gives 7. Text outside that pattern
     * throws NumberFormatException.
     */
    public final int parseDurationSeconds(String durationText) {
        String input = durationText.replace("second", "");
        int minutes = 0;
        if(input.contains("minute")) {
            input = input.replace("minute and", ":");
            minutes = Integer.valueOf(input.split(":")[0].trim());
            input = input.split(":")[1].trim();
        }
        return minutes * 60 + Integer.valueOf(input.trim());
    }

    @Override
    public void t(int dialogId) {

    }

    @Override
    public void onPause() {

        // Stops any fling and empties the shared list before detaching the adapter, so the adapter
        // never holds rows that no longer exist while it is detached. onResume reattaches the
        // adapter and reloads.
        recyclerView.stopScroll();
        apps.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(null);

        super.onPause();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Prefs must be read before setContentView so that the stored language applies when the
        // layout inflates.
        prefs = PrefsHelper.getPrefs(this.getApplicationContext());

        String lang = prefs.getString("local", "Default");

        if(!lang.equals("Default")) {
            //change global page dirs and lang
            setAppLocale(LanguageCodes.toLanguageCode(lang),false);
        }

        setContentView(R.layout.ac);

        // From API 26 the decor view direction follows the chosen language. For example, a
        // right-to-left language mirrors the whole window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            Locale locale = new Locale(LanguageCodes.toLanguageCode(lang));
            int dir = TextUtilsCompat.getLayoutDirectionFromLocale(locale);
            if(dir == View.LAYOUT_DIRECTION_RTL)
                decorView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            else
                decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        title = getString(R.string.cat_appslist);

        // action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        final LinearLayout expandedLayout = this.findViewById(R.id.expanded_layout);
        final AppBarLayout appBarLayout = this.findViewById(R.id.appBarlayout);
        // The app bar gets 39% of the screen height plus 75dp. The division comes first and
        // truncates: 2000 px gives 20*39 = 780, plus 150 px for 75dp at density 2.0, so 930 px.
        final int height = ((getResources().getDisplayMetrics().heightPixels / 100) * 39) + dpToPx(75);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.height = height;
        appBarLayout.setLayoutParams(params);


        final CollapsingToolbarLayout collapsingToolbar = this.findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbar.setTitle(title);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // isShow starts true, so the first offset that is not fully collapsed blanks the
            // title. scrollRange is captured lazily on the first callback, because the range is
            // only known after layout.
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                // The expanded header fades with scroll: offset 0 gives alpha 1, and offset -range
                // (fully collapsed) gives alpha 0.
                expandedLayout.setAlpha(1-(Math.abs((float)verticalOffset/appBarLayout.getTotalScrollRange())));
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The title is shown only when fully collapsed (offset equals -scrollRange).
                // Otherwise it is set to a single space rather than an empty string, and isShow
                // keeps the toolbar from being updated again on every offset tick.
                if (scrollRange + verticalOffset == 0) {
                    if (!isShow) {
                        collapsingToolbar.setTitle(getAppTitle(Ac.this));
                        if(getSupportActionBar()!=null)
                            getSupportActionBar().setTitle(getAppTitle(Ac.this));
                        isShow = true;
                    }
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    if(getSupportActionBar()!=null)
                        getSupportActionBar().setTitle(" ");
                    isShow = false;
                }
            }
        });




        premium = prefs.getBoolean("p",false);

        savingProgress = this.findViewById(R.id.saving_progress);
        recyclerView = findViewById(R.id.rv);
        timeSeekBar= findViewById(R.id.defaultTimeSeekBar);
        final RadioButton onRadioButton= findViewById(R.id.default_lighting_time_on);
        final RadioButton offRadioButton= findViewById(R.id.default_lighting_time_off);
        lightingTimeText= findViewById(R.id.default_lighting_time);
        ImageButton seekbarZoom = findViewById(R.id.defaultTimeSeekBarZoom);

        // Fixed size and no item animator avoid relayout and animation work when the adapter is
        // notified of whole-list changes, which loadApps and onPause do often.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        LinearLayoutManager llm = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            // Any exception or OutOfMemoryError thrown while laying out children is swallowed, so
            // a bad layout pass leaves the list as it is instead of crashing the activity.
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception | OutOfMemoryError e) {
                    // layout errors are ignored
                }
            }
        };
        recyclerView.setLayoutManager(llm);

        // The adapter shares the apps list by reference, so loadApps and onPause change its
        // contents by mutating apps and then notifying. Passing this lets the adapter call back
        // onStartDrag and the colour methods.
        adapter = new CustomUsersAdapter(this, apps, false, this);

        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);


        timeKeySuffix ="";
        // The default time is loaded before the seek bar listener is attached, so the initial
        // setProgress is not saved back to prefs.
        loadDefaultTime(false);
        seekbarZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(timeSeekBar);
            }
        });
        timeSeekBar.setOnSeekBarChangeListener(this);
        // Switching the radio button changes which key later seek bar changes write to, then
        // reloads. If the bar is attached and the value differs, setProgress reaches
        // onProgressChanged, which for premium users writes the loaded value under the new key.
        onRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    timeKeySuffix = "_on";

                }else{
                    timeKeySuffix = "";
                }
                loadDefaultTime(true);
            }
        });
        // Non-premium users get a premium thumb, and their seek bar changes are never saved; see
        // onProgressChanged and onStopTrackingTouch.
        if(!premium){
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.premium));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.apps_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // If the menu has no search item or action view, the menu is still shown without search
        // handling.
        if (searchItem == null)
            return super.onCreateOptionsMenu(menu);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView == null)
            return super.onCreateOptionsMenu(menu);

        searchView.setQueryHint(getString(R.string.search));
        searchView.setMaxWidth(android.R.attr.width);
        // Submitting filters the adapter. Typing only refilters when the box is cleared, which
        // resets the filter to show everything. Returning false on change leaves default
        // SearchView handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (recyclerView != null)
                    recyclerView.stopScroll();
                searchQuery = s;
                if (adapter != null)
                    adapter.getFilter().filter(searchQuery);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                if (s.equals("")) {
                    if (recyclerView != null)
                        recyclerView.stopScroll();
                    searchQuery = "";
                    if (adapter != null)
                        adapter.getFilter().filter(searchQuery);
                }

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the disable-all item is handled here. Returning false for other ids lets the
        // framework process them, including the home-as-up arrow.
        if (id == R.id.disable_all) {
            showDisableAllDialog();
            return true;
        }
        return false;
    }


    public final void showDisableAllDialog() {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogCustom));

        builder.setTitle(getString(R.string.disable_all));
        builder.setMessage(getString(R.string.areyousure));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                            // The prefs write runs on the io scheduler with a 10-second timeout.
                            // Only after it succeeds does the main thread stamp
                            // "apps_settingschanged" with the current time in the "settingsPref"
                            // file and reload the list. Errors are swallowed, so a failed write
                            // leaves the list unchanged.
                            Observable.fromCallable(new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    // The enabled-apps string is overwritten with a single entry
                                    // followed by a trailing comma.
                                    getPrefs(Ac.this).edit().putString("enabledApps_string","com.zenravia.aoelite,").apply();
                                    return true;
                                }
                            })
                            .timeout(10L, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(isSaved -> {

                                getSharedPreferences("settingsPref", Context.MODE_PRIVATE).edit().putLong("apps_settingschanged", System.currentTimeMillis()).apply();
                                reloadApps(Ac.this);

                                }, error -> {

                            });
                    }

        });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        final AlertDialog alertDialog = builder.create();
        // set no padding for the internal container view
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {
                try {

                    int dialogWidth = getResources().getDisplayMetrics().widthPixels;

                    Window window = ((AlertDialog) d).getWindow();
                    View decorView = window.getDecorView();

                    decorView.setBackground(ContextCompat.getDrawable(Ac.this, R.drawable.border_one_card));
                    decorView.setPadding(0, 0, 0, 0);
                    decorView.setMinimumWidth(dialogWidth);

                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.BOTTOM;
                    window.setAttributes(params);

                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                } catch (java.lang.Exception ignored) {
                }
            }

        });

        // Showing a dialog on a finishing activity can throw, so the dialog is skipped in that
        // case.
        if (!isFinishing())
            alertDialog.show();
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This undoes onPause: the adapter is reattached, the list is notified of its current
        // (empty) contents, and then the list is reloaded.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadApps();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension returns a float that intValue truncates: 75dp at density 2.625 is
        // 196.875, which gives 196 px.
        Float v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return v.intValue();
    }

    // start loader to load apps list
    public final void loadApps() {
        // restartLoader with id 0 discards any earlier load for that id. onCreateLoader shows the
        // progress view and empties the list, and onLoadFinished appends the result and hides the
        // progress view. If the result is null, the progress view stays visible and the list stays
        // empty.
        getLoaderManager().restartLoader(0, new Bundle(), new LoaderManager.LoaderCallbacks<List<CustomUser>>() {
            @Override
            public Loader<List<CustomUser>> onCreateLoader(int id, Bundle args) {
                savingProgress.setVisibility(View.VISIBLE);
                apps.clear();
                adapter.notifyDataSetChanged();
                return new AppListLoader(Ac.this);
            }

            @Override
            public void onLoadFinished(Loader<List<CustomUser>> loader, List<CustomUser> data) {
                if (data == null)
                    return;
                apps.addAll(data);
                adapter.notifyDataSetChanged();
                savingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoaderReset(Loader<List<CustomUser>> loader) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the purchase screen started from e and onStopTrackingTouch. Only
        // RESULT_OK turns premium on, and it is stored as "p" so onCreate picks it up next time.
        if (requestCode == 11 && resultCode == RESULT_OK) {

            premium = true;
            prefs.edit().putBoolean("p",premium).apply();

        }
    }

    @Override
    public void e(String dialogId, int position, int color) {
        // Without premium, the colour is not stored and the purchase screen opens instead. With
        // premium, two keys are written: for dialogId "x", these are "x_colornum" = 1 and "x1" =
        // color (string concatenation). Then only the affected row is redrawn.
        if(!premium){
            // You can't change color because the app is not bought.
            Intent myIntent = new Intent(this, SaPur.class);
            startActivityForResult(myIntent, 11);
        }else {
            prefs.edit().putInt(dialogId + "_colornum", 1).apply();
            prefs.edit().putInt(dialogId + 1, color).apply();

            adapter.notifyItemChanged(position);
        }
    }

    public void showColorPicker(String dialogId,int position,int oldColor){
        // The fragment is given the current premium state inverted as its last argument, and it is
        // shown with tag "0" unless the activity is finishing.
        DialogFragment dialog = ColorPickerDialogFragment.j(
                dialogId, position,getString(R.string.choose_color),getString(R.string.choose),getString(R.string.cancel), oldColor,false,!premium
        );
        dialog.setStyle( DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
        if (!isFinishing())
            dialog.show(getFragmentManager(),"0");
    }
    public final String formatDuration(int seconds){
        // Hours are dropped: 125 gives "2 minute and 5 second", and 3725 also gives "2 minute and
        // 5 second". Zero minutes omits the minute part, so 7 gives "7 second".
        int minutes = (seconds % 3600 ) / 60;
        int sec = seconds % 60;
        String text = "";

        if(minutes > 0){
            text=text+minutes+" minute and ";
        }
        text=text+sec+" second";
        return text;
    }
    public void showTimePicker(SeekBar seekBar){
        List<String> timesList = new ArrayList<>();

        // Entries start at 2 and run up to the bar's maximum. Entry index which therefore stands
        // for which+2 seconds, except the last entry, which shows the "always" string instead of a
        // duration.
        for(int i=2;i<=seekBar.getMax();i++){
            String time;
            if(i==seekBar.getMax()){
                time = getString(R.string.emoji_always);
            }else{
                time = formatDuration(i);
            }
            timesList.add(time);
        }
        CharSequence [] values= new String[timesList.size()];
        values = timesList.toArray(values);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogCustom));

        builder.setTitle("Select value manually");

        CharSequence [] finalValues = values;
        builder.setItems(finalValues, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int time;
                // The "always" entry maps to 600, the value the label code shows as "always".
                // Other entries are parsed back from their formatDuration text. Setting the
                // progress goes through onProgressChanged, so the premium check applies there.
                if(finalValues[which].equals(getString(R.string.emoji_always))){
                    time = 600;
                }else{
                    time = parseDurationSeconds((String) finalValues[which]);
                }
                seekBar.setProgress(time);

            }
        });

        final AlertDialog alertDialog = builder.create();
        // set no padding for the internal container view
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {
                try {

                    int dialogWidth = getResources().getDisplayMetrics().widthPixels;

                    Window window = ((AlertDialog) d).getWindow();
                    View decorView = window.getDecorView();

                    decorView.setBackground(ContextCompat.getDrawable(Ac.this, R.drawable.border_one_card));
                    decorView.setPadding(0, 0, 0, 0);
                    decorView.setMinimumWidth(dialogWidth);

                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.BOTTOM;
                    window.setAttributes(params);

                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                } catch (java.lang.Exception ignored) {
                }
            }

        });

        // Unlike the disable-all dialog, this one is shown without an isFinishing check.
        alertDialog.show();
    }
    public final void loadDefaultTime(boolean refresh){
        // With the "_on" suffix, "default_time_on" is read, falling back to the stored
        // "default_time", which itself falls back to 8. With no suffix, only "default_time"
        // (default 8) is used.
        if(!timeKeySuffix.equals("")) {
            int offTime = prefs.getInt(("default_time"), 8);
            defaultTime = prefs.getInt(("default_time_on"), offTime);

        }else{
            defaultTime = prefs.getInt(("default_time"), 8);
        }
        String readableDefaultTime;
        // 600 is shown as the "always" string; any other value is shown as seconds.
        if(defaultTime==600){
            readableDefaultTime=getString(R.string.default_lighting_time)+" "+getString(R.string.emoji_always);
        }else{
            readableDefaultTime=getString(R.string.default_lighting_time)+" "+defaultTime+" "+getString(R.string.sec);
        }
        lightingTimeText.setText(readableDefaultTime);
        timeSeekBar.setProgress(defaultTime);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only premium users have the progress saved, under "default_time" plus the current
        // suffix, for example "default_time_on". The write happens on every change, including
        // changes from setProgress, and the label is updated with it.
        if(premium){
            defaultTime = progress;
            prefs.edit().putInt((("default_time") + timeKeySuffix), progress).apply();
            String readableDefaultTime;
            if(defaultTime==600){
                readableDefaultTime=getString(R.string.default_lighting_time)+" "+getString(R.string.emoji_always);
            }else{
                readableDefaultTime=getString(R.string.default_lighting_time)+" "+defaultTime+" "+getString(R.string.sec);
            }
            lightingTimeText.setText(readableDefaultTime);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Non-premium users can still drag the thumb, but defaultTime was never updated. The label
        // is reset to the last loaded value, and the purchase screen opens.
        if(!premium){
            String readableDefaultTime;
            if(defaultTime==600){
                readableDefaultTime=getString(R.string.default_lighting_time)+" "+getString(R.string.emoji_always);
            }else{
                readableDefaultTime=getString(R.string.default_lighting_time)+" "+defaultTime+" "+getString(R.string.sec);
            }
            lightingTimeText.setText(readableDefaultTime);
            Intent myIntent = new Intent(this, SaPur.class);
            startActivityForResult(myIntent, 11);
        }
    }
    public final void setAppLocale(String localeCode, boolean reload) {
        try {
            Resources res = this.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The code is lower-cased before it is applied. onCreate calls this with reload false
            // because setContentView follows; reload true recreates the activity so that already
            // inflated views pick up the new language.
            currentLocale = new Locale(localeCode.toLowerCase());
            conf.setLocale(currentLocale);
            res.updateConfiguration(conf, dm);
            if (reload)
                this.recreate();
        } catch (NullPointerException ignored) {
        }
    }
    /**
     * These static helpers read or write the fields of the given instance. The anonymous listeners
     * above use getAppTitle, getPrefs and reloadApps; the setters return the value they stored.
     */
    public static String getAppTitle(Ac appsListActivity) {
        return appsListActivity.title;
    }
    public static  SeekBar getTimeSeekBar(Ac appsListActivity) {
        return appsListActivity.timeSeekBar;
    }
    public static RecyclerView getRecyclerView(Ac appsListActivity) {
        return appsListActivity.recyclerView;
    }
    public static CharSequence getSearchQuery(Ac appsListActivity) {
        return appsListActivity.searchQuery;
    }
    public static CharSequence setSearchQuery(Ac appsListActivity, CharSequence searchQuery) {
        appsListActivity.searchQuery = searchQuery;
        return searchQuery;
    }
    public static String setTimeKeySuffix(Ac appsListActivity, String timeKeySuffix) {
        appsListActivity.timeKeySuffix = timeKeySuffix;
        return timeKeySuffix;
    }
    public static void reloadDefaultTime(Ac appsListActivity, boolean refresh) {
        appsListActivity.loadDefaultTime(refresh);
    }
    public static LinearLayout getSavingProgress(Ac appsListActivity) {
        return appsListActivity.savingProgress;
    }
    /**
     * Returns the live backing list shared with the adapter, not a copy, so changes made through
     * it need an adapter notification.
     */
    public static List getAppList(Ac appsListActivity) {
        return appsListActivity.apps;
    }
    public static CustomUsersAdapter getAdapter(Ac appsListActivity) {
        return appsListActivity.adapter;
    }
    public static PrefsHelper.PrefsReader getPrefs(Ac appsListActivity) {
        return appsListActivity.prefs;
    }
    public static void reloadApps(Ac appsListActivity) {
        appsListActivity.loadApps();
    }
    public static int parseDurationFor(Ac appsListActivity, String durationText) {
        return appsListActivity.parseDurationSeconds(durationText);
    }

}
