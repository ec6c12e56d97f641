/*
 * Holds ResetPasswordViewModel's fully qualified name as the string key for KeyModule's boolean
 * map entry.
 */
package app.callatra.android.feature.auth;

public final class ResetPasswordViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.auth.ResetPasswordViewModel";

  static ResetPasswordViewModel keepFieldType;
}
