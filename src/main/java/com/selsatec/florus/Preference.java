package com.selsatec.florus;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from the main menu; its check boxes are the preferences InstallTask reads.
 */
public class Preference extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
