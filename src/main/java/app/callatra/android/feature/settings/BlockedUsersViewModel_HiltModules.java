/*
 * Enters BlockedUsersViewModel into two Dagger maps under one lazy class key. KeyModule maps the
 * key to true, marking the class as injectable, and BindsModule maps it to the instance typed as
 * ViewModel.
 */
package app.callatra.android.feature.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BlockedUsersViewModel_HiltModules {
  private BlockedUsersViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BlockedUsersViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The same key as KeyModule, so both entries describe one class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BlockedUsersViewModel.class)
    public abstract ViewModel binds(BlockedUsersViewModel vm);
  }
}
