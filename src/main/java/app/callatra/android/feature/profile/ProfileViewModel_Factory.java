/*
 * Builds ProfileViewModel objects for Dagger from three providers. create stores them, and each
 * get call pulls one Backend, one MediaUrlRepository and one SavedStateHandle and passes them to
 * newInstance, which calls the constructor. The constructor is private, so create is the only
 * entry point.
 */
package app.callatra.android.feature.profile;

import androidx.lifecycle.SavedStateHandle;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.repo.MediaUrlRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  /**
   * Stores the providers without calling them, so resolution waits until get.
   */
  private ProfileViewModel_Factory(Provider<Backend> backendProvider,
      Provider<MediaUrlRepository> urlsProvider, Provider<SavedStateHandle> savedStateProvider) {
    this.backendProvider = backendProvider;
    this.urlsProvider = urlsProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public ProfileViewModel get() {
    // The SavedStateHandle comes from its provider on each get, the same as the other two
    // dependencies.
    return newInstance(backendProvider.get(), urlsProvider.get(), savedStateProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<MediaUrlRepository> urlsProvider, Provider<SavedStateHandle> savedStateProvider) {
    return new ProfileViewModel_Factory(backendProvider, urlsProvider, savedStateProvider);
  }

  /**
   * Usable directly with ready objects, and the argument order must follow the constructor:
   * backend, urls, savedState.
   */
  public static ProfileViewModel newInstance(Backend backend, MediaUrlRepository urls,
      SavedStateHandle savedState) {
    return new ProfileViewModel(backend, urls, savedState);
  }
}
