/*
 * Holds one cycling setting: an ordered map from raw values to display labels, plus the chosen
 * index. The index is read from and written back to the app's private SharedPreferences under a
 * preference key. It is kept inside the key array and wraps to 0 past the end, so moveToNextValue
 * steps through the values in insertion order.
 */
package com.brisatra.camera.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.brisatra.camera.utils.Constants;

import java.util.LinkedHashMap;

public class SettingItem {
    private String item;
    private LinkedHashMap<Object, String> values; //Exif code, Human readable

    private int selectedPosition;
    private Object[] keyset;
    private String preferenceKey;

    SharedPreferences.Editor preferencesEditor;

    public SettingItem(Context context, String item, LinkedHashMap<Object, String> values) {
        this(context, item, item, values);
    }

    public SettingItem(Context context, String item, String preferenceKey, LinkedHashMap<Object, String> values) {

        this.item = item;
        this.values = values;

        // Keys are snapshotted once in insertion order, and positions index this array. setValues
        // replaces the map but leaves this array as it is.
        keyset = values.keySet().toArray(new Object[0]);

        SharedPreferences sharedPref = context.getSharedPreferences(Constants.PREF_KEY, context.MODE_PRIVATE);
        selectedPosition = sharedPref.getInt(preferenceKey, 0);
        // A stored index past the current value count, such as 5 with 3 values, resets to 0.
        if (selectedPosition >= keyset.length) {
            selectedPosition = 0;
        }

        this.preferenceKey = preferenceKey;
        preferencesEditor = sharedPref.edit();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {

        this.selectedPosition = selectedPosition;
        if (selectedPosition >= keyset.length) {
            this.selectedPosition = 0;
        }

        // commit writes synchronously, so the new index is stored before the method returns.
        preferencesEditor.putInt(preferenceKey, this.selectedPosition);
        preferencesEditor.commit();
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public LinkedHashMap<Object, String> getValues() {
        return values;
    }

    public void setValues(LinkedHashMap<Object, String> values) {
        this.values = values;
    }

    /**
     * With 3 values the position goes 0, 1, 2, then 3 wraps back to 0.
     */
    public void moveToNextValue(){
        setSelectedPosition(selectedPosition + 1);
    }

    public String getDisplayValue() {
        return values.get(keyset[selectedPosition]);
    }
}
