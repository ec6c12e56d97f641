/*
 * Registers ChainViewModel with Hilt through two modules that share one lazy class key:
 * BindsModule adds the view model to the ViewModel map, and KeyModule adds true to a boolean map
 * under the same key.
 */
package app.callatra.android.feature.chain;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChainViewModel_HiltModules {
  private ChainViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChainViewModel.class)
    public abstract ViewModel binds(ChainViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChainViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
