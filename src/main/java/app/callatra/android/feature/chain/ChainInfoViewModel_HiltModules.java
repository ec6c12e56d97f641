/*
 * Registers ChainInfoViewModel with Hilt using two modules keyed by the same lazy class key:
 * BindsModule contributes the view model to the ViewModel map, and KeyModule contributes true to a
 * boolean map under that key.
 */
package app.callatra.android.feature.chain;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChainInfoViewModel_HiltModules {
  private ChainInfoViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChainInfoViewModel.class)
    public abstract ViewModel binds(ChainInfoViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChainInfoViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
