/*
 * Shows the settings screen built from R.xml.preferences and keeps each listed preference's
 * summary in step with its value. The activity listens for changes only between onResume and
 * onPause. onResume registers the listener and refreshes all three listed summaries, onPause
 * unregisters it, and each change in between refreshes the summary of the key that changed.
 */
package com.talvaren.talvarenANPRfull;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PreferencesActivity
  extends PreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * Only these keys are refreshed on resume; a change to any other key still reaches updateSummary
   * through the listener.
   */
  public static final List preferenceKeys =  Arrays.asList(
		  "preference_toggle_light",
	      "preferences_saveimages",
		  "preferences_logfilename");

  /**
   * A text preference shows its current text and a checkbox shows Enabled or Disabled; a key with
   * no preference, or of another type, fails both instanceof checks and is left as is.
   */
  public final void updateSummary(String key)
  {
    Preference preference = findPreference(key);
    if ((preference instanceof EditTextPreference))
    {
      EditTextPreference editTextPreference = (EditTextPreference)preference;
      editTextPreference.setSummary(editTextPreference.getText());
      return;
    }
    if ((preference instanceof CheckBoxPreference))
    {
      CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preference;
      checkBoxPreference.setSummary(checkBoxPreference.isChecked() ? "Enabled" : "Disabled");
    }
  }

  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // With readAgain false the XML defaults are written only if they have not been applied before,
    // so values the user already saved are not overwritten.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    addPreferencesFromResource(R.xml.preferences);
  }

  public final void onPause()
  {
    super.onPause();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  public final void onResume()
  {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    Iterator localIterator = preferenceKeys.iterator();
    while (localIterator.hasNext()) {
      updateSummary((String)localIterator.next());
    }
  }

  public final void onSharedPreferenceChanged(SharedPreferences paramSharedPreferences, String key)
  {
    updateSummary(key);
  }
}
