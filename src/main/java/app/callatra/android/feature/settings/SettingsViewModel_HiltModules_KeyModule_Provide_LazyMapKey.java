/*
 * Ties the KeyModule key string to the SettingsViewModel type, and the string must equal its full
 * class name.
 */
package app.callatra.android.feature.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
