/*
 * Its single method returns an argument-free ActionOnlyNavDirections for the settings-to-meeting
 * action, and the private constructor prevents instances.
 */
package com.teldaza.hxb.mobile;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class SettingsFragmentDirections {
  private SettingsFragmentDirections() {
  }

  public static NavDirections actionFragmentSettingsToMeetingFragment() {
    return new ActionOnlyNavDirections(R.id.action_fragment_settings_to_meetingFragment);
  }
}
