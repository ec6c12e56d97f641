/*
 * Links the KeyModule key string to the BlockedUsersViewModel type, and the string must stay equal
 * to its full class name.
 */
package app.callatra.android.feature.settings;

public final class BlockedUsersViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.callatra.android.feature.settings.BlockedUsersViewModel";

  static BlockedUsersViewModel keepFieldType;
}
