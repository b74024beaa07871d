package com.zenravia.aoelite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenravia.aoelite.R;

/**
 * The hub the main screen's "App settings" card opens (the settings screen returns to it): the
 * notification, charge, lighting and app settings, the apps list, the custom and the blocked
 * contacts.
 */
public class SaCatLighting extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sa_cat_lighting);

        findViewById(R.id.cat_noti_r).setOnClickListener(this);
        findViewById(R.id.cat_charge_r).setOnClickListener(this);
        findViewById(R.id.cat_lighting_r).setOnClickListener(this);
        findViewById(R.id.cat_app_r).setOnClickListener(this);
        findViewById(R.id.cat_appslist_r).setOnClickListener(this);
        findViewById(R.id.cat_contacts_r).setOnClickListener(this);
        findViewById(R.id.cat_block_r).setOnClickListener(this);
    }

    public void onClick(View view) {
        int viewId = view.getId();
        String cat = "none";
        if (viewId == R.id.cat_noti_r) {
            cat = "cat_noti";
        } else if (viewId == R.id.cat_charge_r) {
            cat = "cat_charge";
        } else if (viewId == R.id.cat_lighting_r) {
            cat = "cat_lighting";
        } else if (viewId == R.id.cat_app_r) {
            cat = "cat_app";
        } else if (viewId == R.id.cat_appslist_r) {
            startActivity(new Intent(this, Ac.class));
        } else if (viewId == R.id.cat_contacts_r) {
            startActivity(new Intent(this, Bu.class));
        } else if (viewId == R.id.cat_block_r) {
            startActivity(new Intent(this, Bl.class));
        }
        if (!cat.equals("none")) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("cat", cat);
            startActivity(intent);
        }
    }
}
