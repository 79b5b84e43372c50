/*
 * Carries the three AddMemberFragment arguments between a Bundle and typed getters. fromBundle is
 * the reading path and fills every key, using a default for any key the bundle lacks. toBundle
 * writes every key back the same way. Builder starts empty or from a copy of existing args and
 * produces a new instance whose map is copied again, so later builder calls leave already built
 * args untouched.
 */
package com.teldaza.hxb.mobile.ui.contact;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * The typed arguments of AddMemberFragment. All three have defaults (id -1, number and name null),
 * so the dialog can be opened without any.
 */
public class AddMemberFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name; equals treats a key set to null and a missing key as different.
   */
  private final HashMap arguments = new HashMap();

  private AddMemberFragmentArgs() {
  }

  /**
   * Copies the entries, so after build the Builder's map and this one change independently.
   */
  private AddMemberFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static AddMemberFragmentArgs fromBundle(@NonNull Bundle bundle) {
    AddMemberFragmentArgs __result = new AddMemberFragmentArgs();
    // Points the bundle at this class's loader before any value is read, so unparcelling uses the
    // app's class loader.
    bundle.setClassLoader(AddMemberFragmentArgs.class.getClassLoader());
    // Presence decides here: an absent id is stored as -1, and a present one is read with getLong.
    if (bundle.containsKey("id")) {
      long id;
      id = bundle.getLong("id");
      __result.arguments.put("id", id);
    } else {
      __result.arguments.put("id", -1L);
    }
    if (bundle.containsKey("number")) {
      String number;
      number = bundle.getString("number");
      __result.arguments.put("number", number);
    } else {
      __result.arguments.put("number", null);
    }
    if (bundle.containsKey("name")) {
      String name;
      name = bundle.getString("name");
      __result.arguments.put("name", name);
    } else {
      __result.arguments.put("name", null);
    }
    // The result always holds all three keys, and the unboxing in getId depends on that.
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long getId() {
    // Unboxes the stored Long; args from fromBundle always have one here.
    return (long) arguments.get("id");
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

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Mirrors fromBundle's defaults. For args read by fromBundle, which hold every key,
    // fromBundle(toBundle()) yields equal args.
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

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    AddMemberFragmentArgs that = (AddMemberFragmentArgs) object;
    // Key presence is compared before values. Args whose map lacks number differ from args with
    // number set to null, though both return null from getNumber.
    if (arguments.containsKey("id") != that.arguments.containsKey("id")) {
      return false;
    }
    if (getId() != that.getId()) {
      return false;
    }
    if (arguments.containsKey("number") != that.arguments.containsKey("number")) {
      return false;
    }
    if (getNumber() != null ? !getNumber().equals(that.getNumber()) : that.getNumber() != null) {
      return false;
    }
    if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
      return false;
    }
    if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: id 7 with no number or name gives 31*1+7 = 38, then 38*31 = 1178 and 1178*31 =
    // 36518. Null strings add 0 at each step.
    result = 31 * result + (int)(getId() ^ (getId() >>> 32));
    result = 31 * result + (getNumber() != null ? getNumber().hashCode() : 0);
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AddMemberFragmentArgs{"
        + "id=" + getId()
        + ", number=" + getNumber()
        + ", name=" + getName()
        + "}";
  }

  /**
   * Assembles args field by field; each setter returns the builder so calls can be chained.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from a copy of the original's entries, so edits made here never reach the original.
     */
    public Builder(AddMemberFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder() {
    }

    @NonNull
    public AddMemberFragmentArgs build() {
      // The constructor copies the map, so setters called after build do not change the returned
      // args.
      AddMemberFragmentArgs result = new AddMemberFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setId(long id) {
      this.arguments.put("id", id);
      return this;
    }

    @NonNull
    public Builder setNumber(@Nullable String number) {
      this.arguments.put("number", number);
      return this;
    }

    @NonNull
    public Builder setName(@Nullable String name) {
      this.arguments.put("name", name);
      return this;
    }

    @SuppressWarnings("unchecked")
    public long getId() {
      return (long) arguments.get("id");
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
  }
}
