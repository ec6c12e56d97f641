/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean. create() returns one shared
 * instance, and both get() and the static provide() delegate to the module, so every call yields
 * true.
 */
package app.callatra.android.core.send;

import dagger.internal.Factory;

public final class TargetPickerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // get() boxes the primitive boolean that provide() returns.
    return provide();
  }

  public static TargetPickerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TargetPickerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TargetPickerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TargetPickerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
