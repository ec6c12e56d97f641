/*
 * Holds ChainInfoViewModel's fully qualified name, the string key for KeyModule's boolean map
 * entry.
 */
package app.callatra.android.feature.chain;

public final class ChainInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.chain.ChainInfoViewModel";

  static ChainInfoViewModel keepFieldType;
}
