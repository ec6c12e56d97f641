/*
 * Supplies the McConfig returned by AppModule.INSTANCE.mcConfig(), through one shared factory
 * object and a null check on the module's result.
 */
package app.callatra.android.core.di;

import app.callatra.android.core.config.McConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_McConfigFactory implements Factory<McConfig> {
  @Override
  public McConfig get() {
    // Calls the module method on every get(); nothing is cached here.
    return mcConfig();
  }

  public static AppModule_McConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static McConfig mcConfig() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.mcConfig());
  }

  private static final class InstanceHolder {
    static final AppModule_McConfigFactory INSTANCE = new AppModule_McConfigFactory();
  }
}
