/*
 * Moves the single required InviteNotifyEvent argument between a Bundle and typed code. fromBundle
 * checks and reads the value, toBundle writes it back, and the nested Builder either assembles a
 * new instance or copies an existing one. All three paths store the value in a private map under
 * the key "inviteNotifyEvent", so every instance reached through them holds a non-null event.
 * Equality, hashing and toString all read that value through getInviteNotifyEvent.
 */
package com.teldaza.hxb.mobile.ui.call;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.teldaza.hxb.roomclient.event.InviteNotifyEvent;

import java.io.Serializable;
import java.util.HashMap;

public class RedFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by argument name; every accessor and the builder use the same key string, so it
   * must stay identical everywhere.
   */
  private final HashMap arguments = new HashMap();

  private RedFragmentArgs() {
  }

  /**
   * Used only by Builder.build; copying the entries keeps later changes to the builder's map out
   * of an instance that is already built.
   */
  private RedFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static RedFragmentArgs fromBundle(Bundle bundle) {
    RedFragmentArgs __result = new RedFragmentArgs();
    // Setting the class loader first lets the Bundle unmarshal the app's InviteNotifyEvent class
    // when get is called below.
    bundle.setClassLoader(RedFragmentArgs.class.getClassLoader());
    // Three failures are possible here: a missing key throws IllegalArgumentException, a key
    // mapped to null throws the same type, and an event type that is neither Parcelable nor
    // Serializable throws UnsupportedOperationException.
    if (bundle.containsKey("inviteNotifyEvent")) {
      if (Parcelable.class.isAssignableFrom(InviteNotifyEvent.class) || Serializable.class.isAssignableFrom(InviteNotifyEvent.class)) {
        InviteNotifyEvent inviteNotifyEvent = (InviteNotifyEvent) bundle.get("inviteNotifyEvent");
        if (inviteNotifyEvent == null) {
          throw new IllegalArgumentException("Argument \"inviteNotifyEvent\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("inviteNotifyEvent", inviteNotifyEvent);
      } else {
        throw new UnsupportedOperationException(InviteNotifyEvent.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"inviteNotifyEvent\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public InviteNotifyEvent getInviteNotifyEvent() {
    return (InviteNotifyEvent) arguments.get("inviteNotifyEvent");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("inviteNotifyEvent")) {
      InviteNotifyEvent inviteNotifyEvent = (InviteNotifyEvent) arguments.get("inviteNotifyEvent");
      // Parcelable is tried before Serializable, and a null value also goes through putParcelable
      // because a null needs no particular type.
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

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    RedFragmentArgs that = (RedFragmentArgs) object;
    // Key presence is compared before the values, so an instance without the key never equals one
    // that maps it to null.
    if (arguments.containsKey("inviteNotifyEvent") != that.arguments.containsKey("inviteNotifyEvent")) {
      return false;
    }
    if (getInviteNotifyEvent() != null ? !getInviteNotifyEvent().equals(that.getInviteNotifyEvent()) : that.getInviteNotifyEvent() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With one field the hash is 31 plus the event's hash: for example 31 + 7 = 38 for an event
    // hashing to 7, or 31 when the event is null.
    result = 31 * result + (getInviteNotifyEvent() != null ? getInviteNotifyEvent().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RedFragmentArgs{"
        + "inviteNotifyEvent=" + getInviteNotifyEvent()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's entries, so setters on this builder leave the original instance
     * unchanged.
     */
    public Builder(RedFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(InviteNotifyEvent inviteNotifyEvent) {
      if (inviteNotifyEvent == null) {
        throw new IllegalArgumentException("Argument \"inviteNotifyEvent\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("inviteNotifyEvent", inviteNotifyEvent);
    }

    @NonNull
    public RedFragmentArgs build() {
      RedFragmentArgs result = new RedFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setInviteNotifyEvent(@NonNull InviteNotifyEvent inviteNotifyEvent) {
      if (inviteNotifyEvent == null) {
        throw new IllegalArgumentException("Argument \"inviteNotifyEvent\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("inviteNotifyEvent", inviteNotifyEvent);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public InviteNotifyEvent getInviteNotifyEvent() {
      return (InviteNotifyEvent) arguments.get("inviteNotifyEvent");
    }
  }
}
