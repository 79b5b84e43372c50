/*
 * Holds the arguments in an untyped HashMap under the key "call". fromBundle reads them from a
 * navigation Bundle, toBundle writes them back, and Builder makes a new instance or copies one.
 * The call is checked for null in fromBundle, Builder(Call) and setCall.
 */
package com.teldaza.hxb.mobile.ui.call;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.teldaza.hxb.mobile.ui.Call;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The typed arguments of GreenFragment: the required Call that StartFragmentDirections puts under
 * "call".
 */
public class GreenFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private GreenFragmentArgs() {
  }

  private GreenFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static GreenFragmentArgs fromBundle(@NonNull Bundle bundle) {
    GreenFragmentArgs __result = new GreenFragmentArgs();
    // The class loader is set so the Bundle can unpack the Serializable Call subclasses.
    bundle.setClassLoader(GreenFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("call")) {
      Call call;
      // Call is Serializable, so this check passes and the stored value is read as is.
      if (Parcelable.class.isAssignableFrom(Call.class) || Serializable.class.isAssignableFrom(Call.class)) {
        call = (Call) bundle.get("call");
      } else {
        throw new UnsupportedOperationException(Call.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key present with a null value fails here, and a missing key fails in the else below.
      if (call == null) {
        throw new IllegalArgumentException("Argument \"call\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("call", call);
    } else {
      throw new IllegalArgumentException("Required argument \"call\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Call getCall() {
    return (Call) arguments.get("call");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("call")) {
      Call call = (Call) arguments.get("call");
      // Call is Serializable but not Parcelable, so a non-null call is written with
      // putSerializable under "call".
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

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    GreenFragmentArgs that = (GreenFragmentArgs) object;
    // Instances are equal when both hold or both lack "call" and the calls are equal. The Call
    // data classes compare by value, so two P2PSingleCall("100") match.
    if (arguments.containsKey("call") != that.arguments.containsKey("call")) {
      return false;
    }
    if (getCall() != null ? !getCall().equals(that.getCall()) : that.getCall() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Only the call contributes, which keeps this consistent with equals.
    result = 31 * result + (getCall() != null ? getCall().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "GreenFragmentArgs{"
        + "call=" + getCall()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * The map is copied, so changes to this builder leave original untouched.
     */
    public Builder(GreenFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull Call call) {
      if (call == null) {
        throw new IllegalArgumentException("Argument \"call\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("call", call);
    }

    @NonNull
    public GreenFragmentArgs build() {
      // The constructor copies the map again, so later setCall calls don't change an instance
      // already built.
      GreenFragmentArgs result = new GreenFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCall(@NonNull Call call) {
      if (call == null) {
        throw new IllegalArgumentException("Argument \"call\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("call", call);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Call getCall() {
      return (Call) arguments.get("call");
    }
  }
}
