/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean. create() hands out a single shared
 * instance, and get() boxes the returned boolean.
 */
package app.callatra.android.feature.chain;

import dagger.internal.Factory;

public final class ChainInfoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChainInfoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChainInfoViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created by the JVM on the first create() call and reused for every later call.
     */
    static final ChainInfoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChainInfoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
