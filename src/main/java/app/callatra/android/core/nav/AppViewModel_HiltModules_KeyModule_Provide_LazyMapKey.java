/*
 * Holds AppViewModel's fully qualified name as the key for KeyModule's entry.
 */
package app.callatra.android.core.nav;

public final class AppViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.core.nav.AppViewModel";

  static AppViewModel keepFieldType;
}
