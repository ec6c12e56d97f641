/*
 * Pairs the KeyModule map key string with the EditProfileViewModel type, and the string must match
 * its full class name.
 */
package app.callatra.android.feature.profile;

public final class EditProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.profile.EditProfileViewModel";

  static EditProfileViewModel keepFieldType;
}
