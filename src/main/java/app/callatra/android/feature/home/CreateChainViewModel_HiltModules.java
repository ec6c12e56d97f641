/*
 * Registers CreateChainViewModel in two maps keyed by its class: BindsModule exposes the instance
 * as a ViewModel, and KeyModule contributes the constant true.
 */
package app.callatra.android.feature.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CreateChainViewModel_HiltModules {
  private CreateChainViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract with no body: the map entry reuses whatever binding produces CreateChainViewModel,
     * upcast to ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CreateChainViewModel.class)
    public abstract ViewModel binds(CreateChainViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CreateChainViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
