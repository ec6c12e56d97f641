/*
 * Ties the BindsModule key string to the ReportViewModel type, and the string must equal its full
 * class name.
 */
package app.callatra.android.feature.settings;

public final class ReportViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.settings.ReportViewModel";

  static ReportViewModel keepFieldType;
}
