/*
 * Puts ProfileViewModel into two Dagger maps under one lazy class key. KeyModule maps it to true
 * to mark the class injectable, and BindsModule maps it to the instance as ViewModel.
 */
package app.callatra.android.feature.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileViewModel_HiltModules {
  private ProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must match KeyModule's key or the two entries would not refer to one class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    public abstract ViewModel binds(ProfileViewModel vm);
  }
}
