/*
 * Holds CreateChainViewModel's full class name as the key of the BindsModule map entry.
 */
package app.callatra.android.feature.home;

public final class CreateChainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "app.callatra.android.feature.home.CreateChainViewModel";

  static CreateChainViewModel keepFieldType;
}
