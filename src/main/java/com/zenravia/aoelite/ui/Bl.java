/*
 * Shows and edits a list of blocked user names kept as one comma-separated string in the app
 * preferences. onResume attaches the adapter and calls loadBlockedUsers, which parses that string
 * into blockedUsers; onPause empties the list and detaches the adapter, so the list is rebuilt on
 * every resume. Adding goes through showAddDialog, which passes the typed name to
 * updateBlockedUser. That method rewrites the stored string off the main thread, records a change
 * time in a second preference file and then reloads the list on the main thread. onCreate must run
 * first, since it sets prefs, recyclerView and adapter, which the other methods use.
 */
package com.zenravia.aoelite.ui;

import android.app.Dialog;
import android.content.DialogInterface;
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

import adapters.BlockedUsersAdapter;
import applist.PrefsHelper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import models.BlockedUser;

public class Bl extends AppCompatActivity {

  /**
   * Backing list handed to the adapter in onCreate; each method here that changes it calls
   * notifyDataSetChanged afterwards. Its order follows HashSet iteration, so names are neither
   * sorted nor kept in the order they were added.
   */
  public List<BlockedUser> blockedUsers;
  /**
   * Reader for the string stored under blockedUsers_string; it is set in onCreate, so nothing that
   * reads it may run earlier.
   */
  public PrefsHelper.PrefsReader prefs;
  public RecyclerView recyclerView;
  /**
   * Created in onCreate, but attached to recyclerView only between onResume and onPause.
   */
  public BlockedUsersAdapter adapter;

  public Bl() {
    blockedUsers = new ArrayList<>();
  }

  /**
   * Adds user when add is true, otherwise removes it, then persists the whole set. The set
   * collapses duplicates, so adding a name that is already present changes at most the stored
   * order. An error, or a run longer than ten seconds, goes to the empty error handler, so no
   * change time is stamped and the list is not reloaded.
   */
  public void updateBlockedUser(final String user, final boolean add) {
    Observable.fromCallable(
            new Callable<Boolean>() {
              @Override
              public Boolean call() throws Exception {
                // Blocked users are stored as one comma-separated string
                String[] oldBlockedUsers =
                    prefs.getString("blockedUsers_string", "dumy09,").split(",");
                // The default "dumy09," splits to the single entry dumy09 because split drops
                // trailing empty strings, so a preference that was never written still yields a
                // one-element set; the set also merges repeated names.
                Set<String> oldBlockedUsersSet = new HashSet<>(Arrays.asList(oldBlockedUsers));
                Set<String> newBlockedUsersSet = new HashSet<>(oldBlockedUsersSet);
                if (add) {
                  newBlockedUsersSet.add(user);
                } else {
                  if (newBlockedUsersSet.contains(user)) {
                    newBlockedUsersSet.remove(user);
                  }
                }
                // Each name is trimmed and written after a comma, so {dumy09, bob} becomes
                // ",dumy09,bob" in set order, and the leading comma is removed below.
                String[] newBlockedUsers = newBlockedUsersSet.toArray(new String[newBlockedUsersSet.size()]);
                StringBuilder sb = new StringBuilder();
                for (String s : newBlockedUsers) {
                  sb.append(",").append(s.trim());
                }
                // Remains empty only when the set is empty, for example when "bob" was stored and
                // bob is removed: sb then has no characters, deleteCharAt(0) throws, and "" is
                // stored.
                String newBlockedUsersString = "";
                try {
                  newBlockedUsersString = sb.deleteCharAt(0).toString().trim();
                } catch (StringIndexOutOfBoundsException e) {
                  // Nothing left to store
                }
                // Replaces the whole stored string in one write; the visible list is not touched
                // here but in the success handler on the main thread.
                prefs
                    .edit()
                    .putString("blockedUsers_string", newBlockedUsersString)
                    .apply();
                return true;
              }
            })
        .timeout(10, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            updated -> {
              // Runs on the main thread after a successful write: it stamps the current time under
              // blocked_settingschanged in the settingsPref file, then rebuilds the list from the
              // string just written.
              getSharedPreferences("settingsPref", MODE_PRIVATE)
                  .edit()
                  .putLong("blocked_settingschanged", System.currentTimeMillis())
                  .apply();
              loadBlockedUsers();
            },
            throwable -> {});
  }

  /**
   * Builds the collapsing header and the list. Only prefs, recyclerView and adapter are kept in
   * fields; loading the data is left to onResume.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bl);
    final String title = getString(R.string.cat_block);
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
    // The header is 39% of the screen height, with integer division done first: 2400 px gives
    // 2400/100*39 = 936, while 2399 gives 23*39 = 897. The toolbar's layout height is then added
    // on top.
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
    extendedSubtitle.setText(getString(R.string.cat_block_des));
    // Fades the expanded header as the bar scrolls and shows the title only while the bar is fully
    // collapsed.
    appBarLayout.addOnOffsetChangedListener(
        new AppBarLayout.OnOffsetChangedListener() {
          boolean titleShown = true;
          int scrollRange = -1;

          @Override
          public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset runs from 0 (expanded) down to minus the total scroll range, so the
            // alpha goes from 1 to 0; with a range of 800, an offset of -400 gives 0.5.
            float offsetAlpha = Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
            expandedLayout.setAlpha(1 - offsetAlpha);
            // The range is read on the first callback and cached, so later changes in the bar's
            // size are not picked up.
            if (scrollRange == -1) {
              scrollRange = appBarLayout.getTotalScrollRange();
            }
            // Fully collapsed means the offset equals minus the cached range, for example 800 +
            // (-800) = 0.
            if (scrollRange + verticalOffset == 0) {
              // titleShown keeps the title from being set again on every offset callback; it
              // changes only when the bar moves into or out of the fully collapsed state.
              if (!titleShown) {
                collapsingToolbar.setTitle(title);
                if (getSupportActionBar() != null) {
                  getSupportActionBar().setTitle(title);
                }
                titleShown = true;
              }
            } else {
              if (titleShown) {
                // A single space hides the title text on both the collapsing toolbar and the
                // action bar while the bar is not fully collapsed.
                collapsingToolbar.setTitle(" ");
                if (getSupportActionBar() != null) {
                  getSupportActionBar().setTitle(" ");
                }
                titleShown = false;
              }
            }
          }
        });

    prefs = PrefsHelper.getPrefs(this);
    recyclerView = findViewById(R.id.rv);
    // The list changes only through notifyDataSetChanged; item animations are off here, and
    // predictive animations are off in the layout manager below.
    recyclerView.setItemAnimator(null);
    recyclerView.setHasFixedSize(true);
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
    recyclerView.setLayoutManager(llm);
    // The adapter receives the same list object that loadBlockedUsers fills; it is not attached
    // until onResume.
    adapter = new BlockedUsersAdapter(this, blockedUsers);
  }

  /**
   * Rebuilds blockedUsers from the stored string. The first notify makes the view drop its old
   * rows before refilling, and the second shows the new rows. Each name except dumy09 becomes a
   * BlockedUser with an empty second argument. An empty stored string splits to one empty name,
   * which is added as a row. This requires onCreate to have set prefs and adapter.
   */
  public final void loadBlockedUsers() {
    if (!blockedUsers.isEmpty()) {
      blockedUsers.clear();
    }
    adapter.notifyDataSetChanged();
    String[] oldBlockedUsers =
        prefs.getString("blockedUsers_string", "dumy09,").split(",");
    Set<String> oldBlockedUsersSet = new HashSet<>(Arrays.asList(oldBlockedUsers));
    for (String blocked : oldBlockedUsersSet) {
      if (!blocked.equals("dumy09")) {
        blockedUsers.add(new BlockedUser(blocked, ""));
      }
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Builds an input dialog that is not cancelable, so only its two buttons close it; the show
   * listener docks it at the bottom at full width.
   */
  public void showAddDialog() {
    AlertDialog.Builder adbuilder =
        new AlertDialog.Builder(
            new ContextThemeWrapper(Bl.this, R.style.AlertDialogCustom));
    String title = getString(R.string.add);
    adbuilder.setTitle(title);
    adbuilder.setCancelable(false);

    final EditText input = new EditText(Bl.this);
    input.setLines(2);
    int dlgPadding =
        Bl.this.getResources().getDimensionPixelOffset(R.dimen.main_margin);
    input.setPadding(dlgPadding, dlgPadding, dlgPadding, dlgPadding);
    String hint = getString(R.string.add_contact);
    input.setHint(hint);
    input.setHintTextColor(ContextCompat.getColor(this, R.color.secondary_text));
    input.setBackgroundResource(R.drawable.border_one_card_disabled_ripple_secondary);
    adbuilder.setView(input);
    adbuilder.setPositiveButton(
        R.string.ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Names are lowercased and trimmed before storing, so "Bob " and "bob" become the same
            // entry; blank input adds nothing, but the dialog still closes.
            String blockedUserName = input.getText().toString().toLowerCase().trim();
            if (!blockedUserName.isEmpty()) {

              updateBlockedUser(blockedUserName, true);
              input.setText("");
            }
          }
        });

    adbuilder.setNegativeButton(
        R.string.cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        });
    final Dialog customdialog = adbuilder.create();

    // Restyles the window once it exists: card background, no padding, at least screen width,
    // bottom gravity and a dimmed background. Any exception here is ignored, and the dialog keeps
    // its default look.
    customdialog.setOnShowListener(
        new DialogInterface.OnShowListener() {
          @Override
          public void onShow(DialogInterface dialog) {
            try {
              DisplayMetrics displaymetrics = Bl.this.getResources().getDisplayMetrics();
              int screenwidth = displaymetrics.widthPixels;
              Window window = ((AlertDialog) dialog).getWindow();
              View decorView = window.getDecorView();

              decorView.setBackground(ContextCompat.getDrawable(Bl.this, R.drawable.border_one_card));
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

    // The dialog is not shown while the activity is finishing, so no window is opened for an
    // activity that is closing.
    if (!Bl.this.isFinishing()) {
      customdialog.show();
    }
  }

  /**
   * Inflates the menu that holds the add action; the base call's result decides whether the menu
   * is displayed.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.block_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the add item is handled here; every other item, including home, returns false.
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
   * Empties the list and detaches the adapter, so no rows are bound while the activity is paused;
   * onResume restores both.
   */
  @Override
  public void onPause() {
    blockedUsers.clear();
    adapter.notifyDataSetChanged();
    recyclerView.setAdapter(null);
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Reattaches the adapter and reloads from preferences, which picks up changes made while the
   * activity was paused.
   */
  @Override
  public void onResume() {
    super.onResume();
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    loadBlockedUsers();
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
