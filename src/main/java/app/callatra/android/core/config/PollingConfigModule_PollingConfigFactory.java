/*
 * Supplies PollingConfig to the dependency graph. Both get() and the static pollingConfig() call
 * PollingConfigModule.pollingConfig(), and a null result fails in checkNotNullFromProvides.
 */
package app.callatra.android.core.config;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Unscoped: every get() asks the module for a new PollingConfig.
 */
public final class PollingConfigModule_PollingConfigFactory implements Factory<PollingConfig> {
  @Override
  public PollingConfig get() {
    return pollingConfig();
  }

  public static PollingConfigModule_PollingConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PollingConfig pollingConfig() {
    return Preconditions.checkNotNullFromProvides(PollingConfigModule.INSTANCE.pollingConfig());
  }

  /**
   * The single factory is created on the first create() call; class initialization makes that
   * creation thread-safe.
   */
  private static final class InstanceHolder {
    static final PollingConfigModule_PollingConfigFactory INSTANCE = new PollingConfigModule_PollingConfigFactory();
  }
}
