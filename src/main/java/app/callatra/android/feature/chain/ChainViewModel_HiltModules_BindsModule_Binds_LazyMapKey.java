/*
 * Holds ChainViewModel's fully qualified name, the string key for BindsModule's map entry.
 */
package app.callatra.android.feature.chain;

public final class ChainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.chain.ChainViewModel";

  static ChainViewModel keepFieldType;
}
