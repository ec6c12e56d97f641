/*
 * Holds AppViewModel's fully qualified name as a string map key.
 */
package app.callatra.android.core.nav;

public final class AppViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.core.nav.AppViewModel";

  static AppViewModel keepFieldType;
}
