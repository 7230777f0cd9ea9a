/*
 * Launches MainActivity through Start and checks the visible titles, the enabled state of the
 * buttons, the default values of the two preferences and the About dialog. Buttons are read
 * through MainActivity's static fields, which the latest launch fills.
 */
package com.selsatec.florus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The main screen, Settings and About. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    @Test
    public void mainScreenShowsTitleAndFourButtons() {
        MainActivity main = Start.launch();
        assertEquals("Локализация Flyme 5", main.getActionBar().getTitle());
        assertEquals("Русский", MainActivity.ruButton.getText());
        assertEquals("Украинский", MainActivity.ukButton.getText());
        assertEquals("Английский", MainActivity.enButton.getText());
        assertEquals("Удалить предустановленные приложения", MainActivity.clearAppsButton.getText());
        assertTrue(MainActivity.ruButton.isEnabled() && MainActivity.ukButton.isEnabled() && MainActivity.enButton.isEnabled());
    }

    @Test
    public void listedDeviceStartsWithLanguageButtonsDisabled() {
        // Build.DEVICE is set before launch so that the activity sees it while it is created.
        ShadowBuild.setDevice("mx4");
        Start.launch();
        assertFalse(MainActivity.ruButton.isEnabled() || MainActivity.ukButton.isEnabled() || MainActivity.enButton.isEnabled());
        // On a listed device only the language buttons are expected to be disabled; app removal
        // stays available.
        assertTrue(MainActivity.clearAppsButton.isEnabled());
    }

    @Test
    public void settingsMenuOpensBothPreferences() throws Exception {
        Start.launch();
        Start.tap("main_menu_settings");
        // tap pushes the started activity, so the top of the deque is the settings screen.
        PreferenceActivity settings = (Preference) Start.screens.peek();
        assertTrue(((CheckBoxPreference) settings.findPreference("change_build_prop")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("use_color_icons")).isChecked());
    }

    @Test
    public void aboutMenuShowsVersion() throws Exception {
        Start.launch();
        Start.tap("main_menu_about");
        // The version line follows the dialog title directly.
        assertTrue(Start.screen().contains("-- dialog --\nО программе\nВерсия 7.1\n"));
    }
}
