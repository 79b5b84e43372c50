/*
 * Builds the navigation action from the green screen to call control, with an optional termIds
 * string array as its only argument. A caller gets the action from the factory method and may set
 * termIds. The navigation component then reads getActionId and getArguments. Equality and hashCode
 * compare the argument and the action id.
 */
package com.teldaza.hxb.mobile.ui.call;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.teldaza.hxb.mobile.R;

import java.util.Arrays;
import java.util.HashMap;

public class GreenFragmentDirections {
  private GreenFragmentDirections() {
  }

  @NonNull
  public static ActionGreenFragmentToCallControlFragment actionGreenFragmentToCallControlFragment() {
    return new ActionGreenFragmentToCallControlFragment();
  }

  /**
   * Action from the green screen to call control. termIds is optional and may be null.
   */
  public static class ActionGreenFragmentToCallControlFragment implements NavDirections {
    /**
     * Holds only the arguments that were set, so containsKey can tell an unset termIds from one
     * set to null.
     */
    private final HashMap arguments = new HashMap();

    private ActionGreenFragmentToCallControlFragment() {
    }

    @NonNull
    public ActionGreenFragmentToCallControlFragment setTermIds(@Nullable String[] termIds) {
      this.arguments.put("termIds", termIds);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("termIds")) {
        String[] termIds = (String[]) arguments.get("termIds");
        __result.putStringArray("termIds", termIds);
      } else {
        // An unset termIds is still put, as null, so the destination always finds the key.
        __result.putStringArray("termIds", null);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String[] getTermIds() {
      return (String[]) arguments.get("termIds");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGreenFragmentToCallControlFragment that = (ActionGreenFragmentToCallControlFragment) object;
      if (arguments.containsKey("termIds") != that.arguments.containsKey("termIds")) {
        return false;
      }
      // Arrays are compared by reference here, so two distinct arrays holding the same ids make
      // the actions unequal.
      if (getTermIds() != null ? !getTermIds().equals(that.getTermIds()) : that.getTermIds() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Arrays.hashCode gives 0 for a null termIds, so an unset argument and a null one hash
      // alike.
      result = 31 * result + Arrays.hashCode(getTermIds());
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // termIds prints as the array's identity string, not its elements.
      return "ActionGreenFragmentToCallControlFragment(actionId=" + getActionId() + "){"
          + "termIds=" + getTermIds()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_greenFragment_to_callControlFragment;
    }
  }
}
