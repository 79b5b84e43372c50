/*
 * Builds the navigation request that leads from the contact screen to AddMemberFragment. The
 * static factory hands out an empty action. Optional setters fill a per-action map of id, number
 * and name, and the navigation controller then reads getActionId and getArguments. Getters and
 * getArguments resolve a missing key to the same default, so comparing, hashing and the outgoing
 * Bundle all agree on what an unset argument means.
 */
package com.teldaza.hxb.mobile.ui.contact;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.teldaza.hxb.mobile.R;

import java.util.HashMap;

public class ContactFragmentDirections {
  private ContactFragmentDirections() {
  }

  @NonNull
  public static ActionNavigationContactToAddMemberFragment actionNavigationContactToAddMemberFragment() {
    // Every call builds a new action, so settings never carry over between navigations.
    return new ActionNavigationContactToAddMemberFragment();
  }

  /**
   * Opens AddMemberFragment. Unset arguments go out as their defaults: id -1, number and name null.
   */
  public static class ActionNavigationContactToAddMemberFragment implements NavDirections {
    /**
     * Stores only the arguments that were set, under their argument names; a null value still
     * marks the key as set.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavigationContactToAddMemberFragment() {
    }

    @NonNull
    public ActionNavigationContactToAddMemberFragment setId(long id) {
      this.arguments.put("id", id);
      return this;
    }

    @NonNull
    public ActionNavigationContactToAddMemberFragment setNumber(@Nullable String number) {
      this.arguments.put("number", number);
      return this;
    }

    @NonNull
    public ActionNavigationContactToAddMemberFragment setName(@Nullable String name) {
      this.arguments.put("name", name);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Presence, not nullness, picks the branch: an explicit null number is written exactly like
      // an unset one.
      if (arguments.containsKey("id")) {
        long id = (long) arguments.get("id");
        __result.putLong("id", id);
      } else {
        __result.putLong("id", -1L);
      }
      if (arguments.containsKey("number")) {
        String number = (String) arguments.get("number");
        __result.putString("number", number);
      } else {
        __result.putString("number", null);
      }
      if (arguments.containsKey("name")) {
        String name = (String) arguments.get("name");
        __result.putString("name", name);
      } else {
        __result.putString("name", null);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    public long getId() {
      // Same fallback as getArguments: an unset id reads as -1, so it matches an action where
      // setId(-1) was called.
      return arguments.containsKey("id") ? (long) arguments.get("id") : -1L;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getNumber() {
      return (String) arguments.get("number");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getName() {
      return (String) arguments.get("name");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionNavigationContactToAddMemberFragment that = (ActionNavigationContactToAddMemberFragment) object;
      // Uses the resolved getters, so an unset field and the same field set to its default compare
      // equal.
      if (getId() != that.getId()) {
        return false;
      }
      if (getNumber() != null ? !getNumber().equals(that.getNumber()) : that.getNumber() != null) {
        return false;
      }
      if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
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
      // XOR of the high and low halves of the id. For id 4294967296 this gives 4294967297, which
      // casts to 1, the same as for id 1.
      result = 31 * result + (int)(getId() ^ (getId() >>> 32));
      result = 31 * result + (getNumber() != null ? getNumber().hashCode() : 0);
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + getActionId();
      // The action id is mixed in last, matching its check in equals.
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavigationContactToAddMemberFragment(actionId=" + getActionId() + "){"
          + "id=" + getId()
          + ", number=" + getNumber()
          + ", name=" + getName()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_navigation_contact_to_addMemberFragment;
    }
  }
}
