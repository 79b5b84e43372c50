/*
 * Builds the two navigation actions that leave the start screen: one to the green screen carrying
 * a Call, and one to the red screen carrying an InviteNotifyEvent. Each action keeps its argument
 * in a private map, refuses null in both its constructor and its setter, and turns the map into a
 * Bundle in getArguments. The red action writes the event under the key "inviteNotifyEvent", which
 * is the key RedFragmentArgs.fromBundle requires, so the two must change together. Equality and
 * hashing combine the argument with the action's resource id.
 */
package com.teldaza.hxb.mobile.ui.call;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.teldaza.hxb.mobile.R;
import com.teldaza.hxb.mobile.ui.Call;
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent;

import java.io.Serializable;
import java.util.HashMap;

public class StartFragmentDirections {
  private StartFragmentDirections() {
  }

  /**
   * Factory for the green action; the constructor is private, so this is the only way to create
   * one, and a null call throws IllegalArgumentException.
   */
  @NonNull
  public static ActionStartFragmentToGreenFragment actionStartFragmentToGreenFragment(
      @NonNull Call call) {
    return new ActionStartFragmentToGreenFragment(call);
  }

  /**
   * Factory for the red action; a null event throws IllegalArgumentException before any action
   * exists.
   */
  @NonNull
  public static ActionStartFragmentToRedFragment actionStartFragmentToRedFragment(
      @NonNull InviteNotifyEvent inviteNotifyEvent) {
    return new ActionStartFragmentToRedFragment(inviteNotifyEvent);
  }

  public static class ActionStartFragmentToGreenFragment implements NavDirections {
    /**
     * Holds "call" from construction onward, because both the constructor and setCall reject null.
     */
    private final HashMap arguments = new HashMap();

    private ActionStartFragmentToGreenFragment(@NonNull Call call) {
      if (call == null) {
        throw new IllegalArgumentException("Argument \"call\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("call", call);
    }

    @NonNull
    public ActionStartFragmentToGreenFragment setCall(@NonNull Call call) {
      if (call == null) {
        throw new IllegalArgumentException("Argument \"call\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("call", call);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("call")) {
        Call call = (Call) arguments.get("call");
        // Whether Call is Parcelable or Serializable is checked at runtime with isAssignableFrom;
        // Parcelable wins when both apply, and a type with neither makes this throw
        // UnsupportedOperationException.
        if (Parcelable.class.isAssignableFrom(Call.class) || call == null) {
          __result.putParcelable("call", (Parcelable) Parcelable.class.cast(call));
        } else if (Serializable.class.isAssignableFrom(Call.class)) {
          __result.putSerializable("call", (Serializable) Serializable.class.cast(call));
        } else {
          throw new UnsupportedOperationException(Call.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Call getCall() {
      return (Call) arguments.get("call");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionStartFragmentToGreenFragment that = (ActionStartFragmentToGreenFragment) object;
      if (arguments.containsKey("call") != that.arguments.containsKey("call")) {
        return false;
      }
      // Calls are compared with Call.equals rather than by identity, so two actions built from
      // equal calls are equal.
      if (getCall() != null ? !getCall().equals(that.getCall()) : that.getCall() != null) {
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
      // The hash is (31 + call hash) * 31 + actionId; for a call hashing to 2 that gives 33 * 31 +
      // actionId, that is 1023 + actionId.
      result = 31 * result + (getCall() != null ? getCall().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionStartFragmentToGreenFragment(actionId=" + getActionId() + "){"
          + "call=" + getCall()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_startFragment_to_greenFragment;
    }
  }

  public static class ActionStartFragmentToRedFragment implements NavDirections {
    /**
     * Always holds a non-null "inviteNotifyEvent", because the constructor and
     * setInviteNotifyEvent both throw on null.
     */
    private final HashMap arguments = new HashMap();

    private ActionStartFragmentToRedFragment(@NonNull InviteNotifyEvent inviteNotifyEvent) {
      if (inviteNotifyEvent == null) {
        throw new IllegalArgumentException("Argument \"inviteNotifyEvent\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("inviteNotifyEvent", inviteNotifyEvent);
    }

    @NonNull
    public ActionStartFragmentToRedFragment setInviteNotifyEvent(
        @NonNull InviteNotifyEvent inviteNotifyEvent) {
      if (inviteNotifyEvent == null) {
        throw new IllegalArgumentException("Argument \"inviteNotifyEvent\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("inviteNotifyEvent", inviteNotifyEvent);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The key string written here is the one RedFragmentArgs.fromBundle looks up; renaming it on
      // only one side would make that lookup throw for a missing argument.
      if (arguments.containsKey("inviteNotifyEvent")) {
        InviteNotifyEvent inviteNotifyEvent = (InviteNotifyEvent) arguments.get("inviteNotifyEvent");
        // Uses the same serialization choice as the green action: Parcelable first, then
        // Serializable, otherwise UnsupportedOperationException.
        if (Parcelable.class.isAssignableFrom(InviteNotifyEvent.class) || inviteNotifyEvent == null) {
          __result.putParcelable("inviteNotifyEvent", (Parcelable) Parcelable.class.cast(inviteNotifyEvent));
        } else if (Serializable.class.isAssignableFrom(InviteNotifyEvent.class)) {
          __result.putSerializable("inviteNotifyEvent", (Serializable) Serializable.class.cast(inviteNotifyEvent));
        } else {
          throw new UnsupportedOperationException(InviteNotifyEvent.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public InviteNotifyEvent getInviteNotifyEvent() {
      return (InviteNotifyEvent) arguments.get("inviteNotifyEvent");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionStartFragmentToRedFragment that = (ActionStartFragmentToRedFragment) object;
      if (arguments.containsKey("inviteNotifyEvent") != that.arguments.containsKey("inviteNotifyEvent")) {
        return false;
      }
      // Events are compared with InviteNotifyEvent.equals, so separately built but equal events
      // make equal actions.
      if (getInviteNotifyEvent() != null ? !getInviteNotifyEvent().equals(that.getInviteNotifyEvent()) : that.getInviteNotifyEvent() != null) {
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
      // An event hashing to 0 and a null event give the same first term, 31, so they differ only
      // through equals.
      result = 31 * result + (getInviteNotifyEvent() != null ? getInviteNotifyEvent().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionStartFragmentToRedFragment(actionId=" + getActionId() + "){"
          + "inviteNotifyEvent=" + getInviteNotifyEvent()
          + "}";
    }

    @Override
    public int getActionId() {
      // NavController.navigate uses this id to find the matching action in the navigation graph.
      return R.id.action_startFragment_to_redFragment;
    }
  }
}
