/*
 * Pairs the BindsModule map key string with the EditProfileViewModel type, and the string must
 * name that type exactly.
 */
package app.callatra.android.feature.profile;

public final class EditProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.profile.EditProfileViewModel";

  static EditProfileViewModel keepFieldType;
}
