/*
 * Ties the KeyModule key string to the ProfileViewModel type, and the string must equal its full
 * class name.
 */
package app.callatra.android.feature.profile;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.profile.ProfileViewModel";

  static ProfileViewModel keepFieldType;
}
