/*
 * Supplies the KeyModule value for CreateChainViewModel, boxing it to Boolean in get, through a
 * single shared factory.
 */
package app.callatra.android.feature.home;

import dagger.internal.Factory;

public final class CreateChainViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CreateChainViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CreateChainViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized by the JVM on first access only, so create always returns this one instance.
   */
  private static final class InstanceHolder {
    static final CreateChainViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateChainViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
