/*
 * Holds FriendsViewModel's full class name as the KeyModule map entry's key.
 */
package app.callatra.android.feature.friends;

public final class FriendsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =
      "app.callatra.android.feature.friends.FriendsViewModel";

  static FriendsViewModel keepFieldType;
}
