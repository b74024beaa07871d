/*
 * Shows a one-button data-access notice built from string resources, along with an agreement line
 * whose policy words open a web page when tapped. onCreate reads two preference flags and then
 * calls setupDialog, which fills the views and wires up the button. Pressing OK stores is_gdpr as
 * true and finishes the activity, while leaving with back finishes it without storing anything.
 */
package com.zenravia.aoelite.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenravia.aoelite.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import applist.PrefsHelper;

public class Gdpr extends Activity {
  /**
   * Loaded from is_gdpr in onCreate and set to true when OK is pressed.
   */
  public boolean gdprAccepted;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ads_dialog);
    PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(getApplicationContext());
    gdprAccepted =
        prefs.getBoolean(
            "is_gdpr", false);

    boolean introSeen =
        PrefsHelper.getPrefs(getApplicationContext())
            .getBoolean(
                "intro_seen", false);
    TextView dialogTitle = findViewById(R.id.flatDialogContent2);
    TextView dailogMessage = findViewById(R.id.flatDialogContent);
    Button okButton = findViewById(R.id.ok);
    Button notNowButton = findViewById(R.id.not_now);

    setupDialog();
  }

  /**
   * Looks the views up again by id and fills them; it relies on setContentView having run in
   * onCreate.
   */
  public void setupDialog() {
    TextView dialogTitle = findViewById(R.id.flatDialogContent2);
    TextView dailogMessage = findViewById(R.id.flatDialogContent);
    Button okButton = findViewById(R.id.ok);
    Button notNowButton = findViewById(R.id.not_now);
    dialogTitle.setText(getString(R.string.data_access_declaration_head));
    // Empty paragraphs add spacing, and a line of underscores separates the data collection
    // section from the data access section.
    String html = "<br><b>"
            + getString(R.string.data_collect)
            + ", "
            + getString(R.string.data_share)
            + ", "
            + getString(R.string.data_store)
            + ":</b><br>"
            + "<p>"
            + "</p><br>"
            + "<p>"
            + getString(R.string.nothing)
            + "</p><br>"
            + "<p>"
            + "</p><p>___________________</p><p></p><br>"
            + "<b>"
            + getString(R.string.data_access)
            + ":</b><br>"
            + "<p>"
            + " "
            + "</p><br>"
            + "<p>"
            + getString(R.string.data_access_des)
            + "</p><br>";
    // Every period in the assembled text, including periods inside translated strings, gets a line
    // break after it: "A. B." becomes "A.<br> B.<br>".
    html = html.replace(".", ".<br>");
    dailogMessage.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    // With the second button hidden, OK is the only control on the notice that records acceptance.
    notNowButton.setVisibility(View.GONE);
    okButton.setText(getString(R.string.ok));
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Stores acceptance under is_gdpr before calling finish, so the flag is written even
        // though the activity closes right away.
        PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(getApplicationContext());
        prefs.edit().putBoolean("is_gdpr", true).apply();
        gdprAccepted = true;
        Gdpr.this.finish();
      }
    });
    final TextView iagr = findViewById(R.id.iagr);
    iagr.setVisibility(View.VISIBLE);
    String agreementText = getString(R.string.iagr)+ " " + getString(R.string.policy);
    int start = 0;
    // If nothing matches, the link covers the whole text.
    int end = agreementText.length();
    // The policy text is matched literally. The first match is used, which may fall inside the
    // agreement text rather than the appended policy text.
    Pattern pattern = Pattern.compile(Pattern.quote(getString(R.string.policy)));
    Matcher matcher  = pattern.matcher(agreementText);
    if(matcher.find()) {
      start = matcher.start();
      end = matcher.end();
    }
    SpannableString spanText = new SpannableString(agreementText);
    // Makes the matched range tappable; a tap opens a fixed web address.
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void onClick(View v) {
        // Any exception while starting the view intent, such as no app being available to handle
        // it, is ignored.
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("http://www.policy-site.example/terms_lite.html"));
          Gdpr.this.startActivity(intent);
        } catch (Exception e) {
        }
      }

      // Draws the link underlined regardless of the theme's default.
      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
      }
    };
    try {
      spanText.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      iagr.setText(spanText);
    }
    catch (IndexOutOfBoundsException e)
    {
      // The fallback range runs from the first character up to, but not including, the last one.
      spanText.setSpan(clickableSpan, 0, agreementText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      iagr.setText(spanText);
    }
    // LinkMovementMethod lets the span receive taps; the transparent highlight hides the tap
    // highlight color.
    iagr.setMovementMethod(LinkMovementMethod.getInstance());
    iagr.setHighlightColor(Color.TRANSPARENT);
    iagr.setLinkTextColor(getColor(R.color.blue));
  }

  /**
   * Uses the default back behavior, which finishes the activity without setting is_gdpr.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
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
