/*
 * Ties the KeyModule key string to the DebugViewModel type, and the string must equal its full
 * class name.
 */
package app.callatra.android.feature.settings;

public final class DebugViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.settings.DebugViewModel";

  static DebugViewModel keepFieldType;
}
