/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean: create() returns one shared instance,
 * and get() boxes the boolean from provide.
 */
package app.callatra.android.feature.chain;

import dagger.internal.Factory;

public final class ChainViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChainViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChainViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes this once, on the first create() call, and every caller shares it.
     */
    static final ChainViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChainViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
