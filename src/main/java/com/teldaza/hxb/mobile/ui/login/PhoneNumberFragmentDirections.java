/*
 * Builds the navigation request that takes a phone number from the phone-number screen to the
 * code-verification screen. The static factory creates an action object whose map always holds a
 * "phoneNumber" string. When navigating, the navigation library reads the destination from
 * getActionId and the payload from getArguments. The payload is a Bundle under the same
 * "phoneNumber" key that VerifyCodeFragmentArgs.fromBundle reads back. setPhoneNumber replaces the
 * value and returns the same object, so calls can be chained.
 */
package com.teldaza.hxb.mobile.ui.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.teldaza.hxb.mobile.R;

import java.util.HashMap;

public class PhoneNumberFragmentDirections {
  private PhoneNumberFragmentDirections() {
  }

  @NonNull
  public static ActionPhoneNumberFragmentToVerifyCodeFragment actionPhoneNumberFragmentToVerifyCodeFragment(
      @NonNull String phoneNumber) {
    return new ActionPhoneNumberFragmentToVerifyCodeFragment(phoneNumber);
  }

  public static class ActionPhoneNumberFragmentToVerifyCodeFragment implements NavDirections {
    /**
     * Raw map keyed by argument name. The private constructor always stores "phoneNumber", so for
     * every instance the containsKey checks below are true.
     */
    private final HashMap arguments = new HashMap();

    private ActionPhoneNumberFragmentToVerifyCodeFragment(@NonNull String phoneNumber) {
      // @NonNull is only an annotation, so null is rejected here at runtime. Otherwise a null
      // would be put in the Bundle and rejected later by VerifyCodeFragmentArgs.fromBundle.
      if (phoneNumber == null) {
        throw new IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("phoneNumber", phoneNumber);
    }

    @NonNull
    public ActionPhoneNumberFragmentToVerifyCodeFragment setPhoneNumber(@NonNull String phoneNumber) {
      if (phoneNumber == null) {
        throw new IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("phoneNumber", phoneNumber);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // The value is copied under the exact key name the receiving screen's fromBundle looks up.
      if (arguments.containsKey("phoneNumber")) {
        String phoneNumber = (String) arguments.get("phoneNumber");
        __outBundle.putString("phoneNumber", phoneNumber);
      }
      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPhoneNumber() {
      return (String) arguments.get("phoneNumber");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPhoneNumberFragmentToVerifyCodeFragment that = (ActionPhoneNumberFragmentToVerifyCodeFragment) object;
      if (arguments.containsKey("phoneNumber") != that.arguments.containsKey("phoneNumber")) {
        return false;
      }
      // Null-safe string comparison: equal when both are null or when equals holds.
      if (getPhoneNumber() != null ? !getPhoneNumber().equals(that.getPhoneNumber()) : that.getPhoneNumber() != null) {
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
      // Standard 31-multiplier combination. For a phone hash h and action id a, this gives 31 *
      // (31 + h) + a.
      result = 31 * result + (getPhoneNumber() != null ? getPhoneNumber().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPhoneNumberFragmentToVerifyCodeFragment(actionId=" + getActionId() + "){"
          + "phoneNumber=" + getPhoneNumber()
          + "}";
    }

    @Override
    public int getActionId() {
      // Fixed resource id of the navigation action; it is the same for every instance.
      return R.id.action_phoneNumberFragment_to_verifyCodeFragment;
    }
  }
}
