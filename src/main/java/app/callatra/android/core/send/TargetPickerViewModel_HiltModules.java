/*
 * Holds two Dagger modules that register TargetPickerViewModel under its class key. One binds the
 * view model into a ViewModel map, and the other adds a true entry under the same key to a Boolean
 * map.
 */
package app.callatra.android.core.send;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TargetPickerViewModel_HiltModules {
  /**
   * The private constructor keeps the outer class from being instantiated outside itself.
   */
  private TargetPickerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TargetPickerViewModel.class)
    public abstract ViewModel binds(TargetPickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TargetPickerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
