/*
 * Records TargetPickerViewModel's fully qualified class name as a string for the BindsModule lazy
 * class key.
 */
package app.callatra.android.core.send;

public final class TargetPickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.core.send.TargetPickerViewModel";

  static TargetPickerViewModel keepFieldType;
}
