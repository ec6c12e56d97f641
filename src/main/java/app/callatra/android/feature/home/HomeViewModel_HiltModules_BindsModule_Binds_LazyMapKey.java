/*
 * Holds HomeViewModel's full class name as the BindsModule map entry's key.
 */
package app.callatra.android.feature.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "app.callatra.android.feature.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
