/*
 * Links the KeyModule key string to the DeleteAccountViewModel type, and the string must equal its
 * full class name.
 */
package app.callatra.android.feature.settings;

public final class DeleteAccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.settings.DeleteAccountViewModel";

  static DeleteAccountViewModel keepFieldType;
}
