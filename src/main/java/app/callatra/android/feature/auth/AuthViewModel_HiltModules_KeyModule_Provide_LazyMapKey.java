/*
 * Holds AuthViewModel's fully qualified name, the string key for KeyModule's boolean map entry.
 */
package app.callatra.android.feature.auth;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.auth.AuthViewModel";

  static AuthViewModel keepFieldType;
}
