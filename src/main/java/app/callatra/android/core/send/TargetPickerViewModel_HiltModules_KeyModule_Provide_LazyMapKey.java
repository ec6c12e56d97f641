/*
 * Holds TargetPickerViewModel's fully qualified class name string for the KeyModule lazy class
 * key.
 */
package app.callatra.android.core.send;

public final class TargetPickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.core.send.TargetPickerViewModel";

  static TargetPickerViewModel keepFieldType;
}
