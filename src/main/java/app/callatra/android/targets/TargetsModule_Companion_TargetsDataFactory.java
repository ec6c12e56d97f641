/*
 * Provides the targets feature's UserDataLocations from TargetsModule.Companion.targetsData.
 * Unlike the queue and share versions, this needs no Context, so one factory instance is shared
 * through the holder below.
 */
package app.callatra.android.targets;

import app.callatra.android.core.data.repo.UserDataLocations;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TargetsModule_Companion_TargetsDataFactory implements Factory<UserDataLocations> {
  @Override
  public UserDataLocations get() {
    return targetsData();
  }

  public static TargetsModule_Companion_TargetsDataFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UserDataLocations targetsData() {
    // A null result from the module is rejected here with an exception.
    return Preconditions.checkNotNullFromProvides(TargetsModule.Companion.targetsData());
  }

  private static final class InstanceHolder {
    static final TargetsModule_Companion_TargetsDataFactory INSTANCE = new TargetsModule_Companion_TargetsDataFactory();
  }
}
