/*
 * Lists user names kept as one comma-separated string under customUsers_string and lets a color be
 * chosen for each entry, with some steps depending on the "p" preference. onResume attaches the
 * adapter and calls loadCustomUsers, which fills customUsers and sets hasCustomUsers; onPause
 * empties the list and detaches the adapter. The add dialog either passes the typed name to
 * updateCustomUser, which rewrites the string off the main thread and reloads, or starts SaPur
 * instead. A chosen color returns through e, which writes two preference keys derived from the
 * entry key and refreshes one row. onCreate must run first, because it sets prefs, recyclerView,
 * adapter and isPremium.
 */
package com.zenravia.aoelite.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoelite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adapters.CustomUsersAdapter;
import applist.PrefsHelper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import models.CustomUser;

public class Bu extends AppCompatActivity
    implements ColorPickerDialogFragment.ColorPickerDialogListener {
  public RecyclerView recyclerView;
  public CustomUsersAdapter adapter;
  /**
   * Backing list given to the adapter; its order follows HashSet iteration, and it is refilled by
   * each loadCustomUsers call.
   */
  public List<CustomUser> customUsers = new ArrayList<>();
  public PrefsHelper.PrefsReader prefs;
  /**
   * Copy of the "p" preference, read in onCreate and again when OK is pressed in the add dialog; e
   * and showColorPicker use whichever value was read last.
   */
  public boolean isPremium;
  /**
   * Set by loadCustomUsers: true once the parsed set has at least two entries, counting dumy09.
   */
  public boolean hasCustomUsers;

  @Override
  public void t(int dialogId) {}

  /**
   * With isPremium set, stores the color for key, writing 1 to key+"_colornum" and the color to
   * key+"1"; key "bob" writes bob_colornum and bob1. dialogId is then used as the adapter position
   * to refresh, so it must be the row index that was passed to showColorPicker. Without isPremium
   * nothing is stored, and SaPur is started with request code 11.
   */
  @Override
  public void e(String key, int dialogId, int color) {
    if (isPremium) {
      prefs
          .edit()
          .putInt(key + "_colornum", 1)
          .apply();
      prefs.edit().putInt(key + "1", color).apply();
      adapter.notifyItemChanged(dialogId);
    } else {
      Intent showSa = new Intent(Bu.this, SaPur.class);
      startActivityForResult(showSa, 11);
    }
  }

  /**
   * Opens the color picker fragment for one entry; key and dialogId are handed over so they come
   * back to e together with the chosen color. The last argument is the inverse of isPremium. The
   * fragment goes through the framework fragment manager under tag "0" and is not shown while the
   * activity is finishing.
   */
  public void showColorPicker(String key, int dialogId, int color) {

    DialogFragment pickerDialogFragment =
        ColorPickerDialogFragment.j(
            key,
            dialogId,
            getString(R.string.choose_color),
            getString(R.string.choose),
            getString(R.string.cancel),
            color,
            false,
            !isPremium);

    pickerDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
    if (!Bu.this.isFinishing()) {
      pickerDialogFragment.show(getFragmentManager(), "0");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Uses the same layout as Bl, R.layout.bl, so the same view ids are looked up below.
    setContentView(R.layout.bl);
    // prefs is set before anything else because the isPremium read below, and every later method,
    // depend on it.
    prefs = PrefsHelper.getPrefs(this);
    final String title = getString(R.string.customize_contacts);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }
    final LinearLayout expandedLayout = findViewById(R.id.expanded_layout);
    TextView extendedTitle = findViewById(R.id.extend_title);
    TextView extendedSubtitle = findViewById(R.id.extend_subtitle);
    AppBarLayout appBarLayout = findViewById(R.id.appBarlayout);

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // The header is 39% of the screen height, with integer division done first (2400 px gives
    // 24*39 = 936), plus the toolbar's layout height.
    int height = displayMetrics.heightPixels / 100 * 39;
    int toolbarHeight = toolbar.getLayoutParams().height;
    height = height + toolbarHeight;
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
    params.height = height;
    appBarLayout.setLayoutParams(params);

    final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsingToolbarLayout);
    collapsingToolbar.setTitle(title);
    collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
    collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

    extendedTitle.setText(title);
    extendedSubtitle.setText(getString(R.string.cat_contactlist_des));
    appBarLayout.addOnOffsetChangedListener(
        new AppBarLayout.OnOffsetChangedListener() {
          boolean titleShown = true;
          int scrollRange = -1;

          @Override
          public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The alpha goes from 1 when expanded to 0 when the offset reaches minus the scroll
            // range; with a range of 800, an offset of -200 gives 0.75.
            float offsetAlpha = Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
            expandedLayout.setAlpha(1 - offsetAlpha);
            // The range is cached from the first callback and not re-read afterwards.
            if (scrollRange == -1) {
              scrollRange = appBarLayout.getTotalScrollRange();
            }
            // The title appears only when fully collapsed (range + offset == 0); titleShown
            // prevents it from being set again on every callback.
            if (scrollRange + verticalOffset == 0) {
              if (!titleShown) {
                collapsingToolbar.setTitle(title);
                if (getSupportActionBar() != null) {
                  getSupportActionBar().setTitle(title);
                }
                titleShown = true;
              }
            } else {
              if (titleShown) {
                collapsingToolbar.setTitle(" ");
                if (getSupportActionBar() != null) {
                  getSupportActionBar().setTitle(" ");
                }
                titleShown = false;
              }
            }
          }
        });
    // Read after the header setup; the add button reads it again before choosing between adding a
    // name and starting SaPur.
    isPremium = prefs.getBoolean("p", false);
    recyclerView = findViewById(R.id.rv);
    LinearLayoutManager llm =
        new LinearLayoutManager(this) {
          @Override
          public boolean supportsPredictiveItemAnimations() {
            return false;
          }

          // An IndexOutOfBoundsException during layout is swallowed, so that layout pass is
          // abandoned instead of crashing the activity.
          @Override
          public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
              super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
              // Ignore layout inconsistencies
            }
          }
        };
    // Rows are recycled when the RecyclerView is detached from its window; item and predictive
    // animations are off, since the list changes only through notifyDataSetChanged.
    llm.setRecycleChildrenOnDetach(true);
    recyclerView.setItemAnimator(null);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(llm);
    // The adapter shares the customUsers list object. It is attached only in onResume, so earlier
    // notifications reach an adapter that is not yet shown.
    adapter = new CustomUsersAdapter(this, customUsers, true, null);
  }

  /**
   * Rebuilds customUsers from the stored string, skipping dumy09; each name is passed as both name
   * arguments of CustomUser. Requires onCreate to have set prefs and adapter.
   */
  public final void loadCustomUsers() {
    if (!customUsers.isEmpty()) {
      customUsers.clear();
    }
    adapter.notifyDataSetChanged();
    String[] oldCustomUsers =
        prefs.getString("customUsers_string", "dumy09,").split(",");
    Set<String> oldCustomUsersSet = new HashSet<>(Arrays.asList(oldCustomUsers));
    for (String custom : oldCustomUsersSet) {
      if (!custom.equals("dumy09")) {
        customUsers.add(new CustomUser(custom, custom, true));
      }
    }
    // Counts the whole set, dumy09 included: the default "dumy09," gives size 1 and false, while
    // "dumy09,bob" gives size 2 and true.
    hasCustomUsers = oldCustomUsersSet.size() >= 2;
    adapter.notifyDataSetChanged();
  }

  /**
   * Adds or removes user in the stored comma-separated string and writes the result back on an io
   * thread, with a set merging duplicates. An error, or a run longer than ten seconds, goes to the
   * empty error handler, so no change time is stamped and the list is not reloaded.
   */
  public void updateCustomUser(final String user, final boolean add) {
    Observable.fromCallable(
            new Callable<Boolean>() {
              @Override
              public Boolean call() throws Exception {
                // Custom users are stored as one comma-separated string
                String[] oldCustomUsers =
                    prefs.getString("customUsers_string", "dumy09,").split(",");
                // The default "dumy09," splits to the single entry dumy09 because trailing empty
                // strings are dropped.
                Set<String> oldCustomUsersSet = new HashSet<>(Arrays.asList(oldCustomUsers));
                Set<String> newCustomUsersSet = new HashSet<>(oldCustomUsersSet);
                if (add) {
                  newCustomUsersSet.add(user);
                } else {
                  if (newCustomUsersSet.contains(user)) {
                    newCustomUsersSet.remove(user);
                  }
                }
                String[] newCustomUsers = newCustomUsersSet.toArray(new String[newCustomUsersSet.size()]);
                // Builds ",a,b" from the set, trimming each name; removing the leading comma below
                // leaves "a,b".
                StringBuilder sb = new StringBuilder();
                for (String s : newCustomUsers) {
                  sb.append(",").append(s.trim());
                }
                // Remains empty when the set is empty: sb then has no characters, deleteCharAt(0)
                // throws, and "" is stored.
                String newCustomUsersString = "";
                try {
                  newCustomUsersString = sb.deleteCharAt(0).toString().trim();
                } catch (StringIndexOutOfBoundsException e) {
                  // Nothing left to store
                }
                prefs
                    .edit()
                    .putString("customUsers_string", newCustomUsersString)
                    .apply();
                return true;
              }
            })
        .timeout(10, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            updated -> {
              // After a successful write, stamps the current time under
              // customusers_settingschanged in settingsPref and reloads the list on the main
              // thread.
              getSharedPreferences("settingsPref", MODE_PRIVATE)
                  .edit()
                  .putLong("customusers_settingschanged", System.currentTimeMillis())
                  .apply();
              loadCustomUsers();
            },
            throwable -> {});
  }

  /**
   * Shows an add dialog that is not cancelable; its OK handler decides whether the typed name is
   * stored or SaPur is started instead.
   */
  public void showAddDialog() {
    AlertDialog.Builder adbuilder =
        new AlertDialog.Builder(
            new ContextThemeWrapper(Bu.this, R.style.AlertDialogCustom));
    String title = getString(R.string.add);
    adbuilder.setTitle(title);
    adbuilder.setCancelable(false);
    final EditText input = new EditText(Bu.this);
    input.setLines(2);
    int dlgPadding =
        Bu.this.getResources().getDimensionPixelOffset(R.dimen.main_margin);
    input.setPadding(dlgPadding, dlgPadding, dlgPadding, dlgPadding);
    String hint = getString(R.string.add_contact);
    input.setHint(hint);
    // Shortens the hint to the part before the first ellipsis character; if there is none, split
    // returns the whole string and the hint stays the same. If this throws, the full hint set
    // above remains.
    try {
      hint = getString(R.string.add_contact).split("\u2026")[0];
      input.setHint(hint);
    } catch (Exception e) {
    }
    input.setHintTextColor(ContextCompat.getColor(this, R.color.secondary_text));
    input.setBackgroundResource(R.drawable.border_one_card_disabled_ripple_secondary);
    adbuilder.setView(input);
    adbuilder.setPositiveButton(
        R.string.ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Re-read on each press, so a "p" value written while this screen was open applies to
            // this press.
            isPremium = prefs.getBoolean("p", false);
            // Without premium, a name can be added only while hasCustomUsers is false. With just
            // the default entry stored, one name can be added; once the set holds two or more
            // entries, OK starts SaPur with request code 11 and the typed name is dropped.
            if (!isPremium && hasCustomUsers) {
              Intent showSa = new Intent(Bu.this, SaPur.class);
              startActivityForResult(showSa, 11);
            } else {
              // Lowercased and trimmed so that case and surrounding spaces do not create separate
              // entries; blank input adds nothing.
              String customUserName = input.getText().toString().toLowerCase().trim();
              if (!customUserName.isEmpty()) {
                updateCustomUser(customUserName, true);
              }
            }
          }
        });

    adbuilder.setNegativeButton(
        R.string.cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        });
    final Dialog customDialog = adbuilder.create();

    // Restyles the window once it exists, docking it at the bottom at full screen width with a
    // dimmed background; any exception leaves the default look.
    customDialog.setOnShowListener(
        new DialogInterface.OnShowListener() {
          @Override
          public void onShow(DialogInterface dialog) {
            try {
              DisplayMetrics displaymetrics = Bu.this.getResources().getDisplayMetrics();
              int screenwidth = displaymetrics.widthPixels;
              Window window = ((AlertDialog) dialog).getWindow();
              View decorView = window.getDecorView();

              decorView.setBackground(ContextCompat.getDrawable(Bu.this, R.drawable.border_one_card));
              decorView.setPadding(0, 0, 0, 0);
              decorView.setMinimumWidth(screenwidth);
              WindowManager.LayoutParams wmlp = window.getAttributes();
              wmlp.gravity = Gravity.BOTTOM;
              window.setAttributes(wmlp);
              window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } catch (Exception e) {
            }
          }
        });

    if (!Bu.this.isFinishing()) {
      customDialog.show();
    }
  }

  /**
   * Inflates the same menu as the blocked list, whose add item opens showAddDialog.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.block_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the add item is handled here; every other item returns false.
    switch (item.getItemId()) {
      case R.id.add:
        showAddDialog();
        return true;
      default:
        return false;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Empties the list and detaches the adapter so no rows are bound while paused; onResume
   * reattaches and reloads.
   */
  @Override
  public void onPause() {
    customUsers.clear();
    adapter.notifyDataSetChanged();
    recyclerView.setAdapter(null);
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Reattaches the adapter and rebuilds the list from preferences, which also refreshes
   * hasCustomUsers.
   */
  @Override
  public void onResume() {
    super.onResume();
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    loadCustomUsers();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
