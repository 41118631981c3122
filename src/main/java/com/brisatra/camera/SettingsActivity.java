/*
 * Lets the user switch between a simple and a manual camera mode, stores the choice in preferences
 * and lists that mode's settings. The first creation and every mode button go through
 * showSettings. It reads the stored mode back, marks the matching button and builds a new adapter
 * over a freshly built list. Tapping a row opens the help pages or the about screen for those two
 * items. Any other row steps its setting to the next value in place.
 */
package com.brisatra.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brisatra.camera.adapter.OnBoardingAdapter;
import com.brisatra.camera.adapter.SettingAdapter;
import com.brisatra.camera.model.SettingItem;
import com.brisatra.camera.utils.PreferencesValues;

import java.util.ArrayList;

public class SettingsActivity extends Activity {

    private RecyclerView mRecyclerView;
    private SettingAdapter mAdapter;
    private ArrayList<SettingItem> settings;
    private View buttonSimple, buttonManual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        buttonSimple = findViewById(R.id.button_simple);
        buttonManual = findViewById(R.id.button_manual);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        buttonSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handlers only write the mode; showSettings rereads it, so the buttons and
                // the list follow the stored value rather than the click.
                PreferencesValues.setPreferenceValue(SettingsActivity.this, PreferencesValues.MODE_SETTING, PreferencesValues.MODE_SIMPLE);
                showSettings();
            }
        });
        buttonManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesValues.setPreferenceValue(SettingsActivity.this, PreferencesValues.MODE_SETTING, PreferencesValues.MODE_MANUAL);
                showSettings();
            }
        });

        showSettings();
    }

    private void showSettings() {
        // A mode that was never stored reads as simple, so the first visit shows the simple list.
        int mode = PreferencesValues.getPreferenceValue(this, PreferencesValues.MODE_SETTING, PreferencesValues.MODE_SIMPLE);
        buttonSimple.setSelected(mode == PreferencesValues.MODE_SIMPLE);
        buttonManual.setSelected(mode == PreferencesValues.MODE_MANUAL);

        if (mode == PreferencesValues.MODE_SIMPLE) {
            settings = PreferencesValues.getSimpleSettingList(this);
        } else if (BuildConfig.DEBUG) {
            settings = getSecretSettingList();
        } else {
            settings = PreferencesValues.getManualSettingList(this);
        }

        mAdapter = new SettingAdapter(settings);
        mAdapter.setOnItemClickListener(new SettingAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Each showSettings call replaces settings and installs a listener on the adapter
                // built over that same list, so position indexes the list on screen.
                SettingItem setting = settings.get(position);
                if (PreferencesValues.ITEM_SETTING_HELP.equals(setting.getItem())) {
                    Intent i = new Intent(SettingsActivity.this, OnBoardingActivity.class);
                    i.putExtra("type", OnBoardingAdapter.TYPE_HELP);
                    startActivity(i);
                } else if (PreferencesValues.ITEM_SETTING_ABOUT.equals(setting.getItem())) {
                    startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
                } else {
                    // The setting object is changed in place and only its row is redrawn, because
                    // the adapter still holds the same list.
                    setting.moveToNextValue();
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The manual list with the rear camera's preview and picture resolutions; the manual list alone
     * while the camera can't be opened.
     */
    private ArrayList<SettingItem> getSecretSettingList() {
        try {
            // Camera.open throws a RuntimeException when the camera can't be opened. It gives null
            // when there is no rear camera, and getParameters then throws a NullPointerException.
            // Both cases end in the catch. The camera is released right after reading its
            // parameters, so it isn't held while the list is shown.
            Camera camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            camera.release();
            return PreferencesValues.getSecretSettingList(this, params);
        } catch (RuntimeException e) {
            return PreferencesValues.getManualSettingList(this);
        }
    }
}
