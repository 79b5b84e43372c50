/*
 * Holds and checks the arguments the verification screen receives. fromBundle rebuilds them from a
 * navigation Bundle and fails unless a non-null "phoneNumber" string is present. toBundle writes
 * that same key back, so the two methods round-trip. Builder starts either from an existing
 * instance or from a phone number and lets the number be replaced. build copies the builder's map
 * into a new instance, so later builder calls do not change objects already built.
 */
package com.teldaza.hxb.mobile.ui.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class VerifyCodeFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by argument name; "phoneNumber" is the only key used.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance used only by fromBundle, which either fills the key or throws before returning
   * it.
   */
  private VerifyCodeFragmentArgs() {
  }

  private VerifyCodeFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static VerifyCodeFragmentArgs fromBundle(@NonNull Bundle bundle) {
    VerifyCodeFragmentArgs __result = new VerifyCodeFragmentArgs();
    // Sets this class's loader before any value is read, so parcelled contents are unpacked with
    // the app's loader.
    bundle.setClassLoader(VerifyCodeFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("phoneNumber")) {
      String phoneNumber;
      phoneNumber = bundle.getString("phoneNumber");
      // A key that is present but mapped to null gets its own error, separate from the missing-key
      // case below.
      if (phoneNumber == null) {
        throw new IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("phoneNumber", phoneNumber);
    } else {
      // The argument has no default, so a Bundle without the key cannot produce an instance.
      throw new IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getPhoneNumber() {
    // The cast holds because every path that stores the key stores a String.
    return (String) arguments.get("phoneNumber");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("phoneNumber")) {
      String phoneNumber = (String) arguments.get("phoneNumber");
      __result.putString("phoneNumber", phoneNumber);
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
    VerifyCodeFragmentArgs that = (VerifyCodeFragmentArgs) object;
    if (arguments.containsKey("phoneNumber") != that.arguments.containsKey("phoneNumber")) {
      return false;
    }
    if (getPhoneNumber() != null ? !getPhoneNumber().equals(that.getPhoneNumber()) : that.getPhoneNumber() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For a phone hash h this yields 31 + h, the same formula as the directions class without the
    // action id.
    result = 31 * result + (getPhoneNumber() != null ? getPhoneNumber().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VerifyCodeFragmentArgs{"
        + "phoneNumber=" + getPhoneNumber()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the entries rather than sharing the map, so builder changes leave the original
     * untouched.
     */
    public Builder(VerifyCodeFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull String phoneNumber) {
      if (phoneNumber == null) {
        throw new IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("phoneNumber", phoneNumber);
    }

    @NonNull
    public VerifyCodeFragmentArgs build() {
      // The constructor copies the builder's map, so the returned instance keeps the current value
      // even if the builder is changed afterwards.
      VerifyCodeFragmentArgs result = new VerifyCodeFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setPhoneNumber(@NonNull String phoneNumber) {
      if (phoneNumber == null) {
        throw new IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("phoneNumber", phoneNumber);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPhoneNumber() {
      return (String) arguments.get("phoneNumber");
    }
  }
}
