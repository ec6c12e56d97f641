/*
 * Builds BlockedUsersViewModel objects for Dagger. create stores a Backend provider and a
 * MediaUrlRepository provider, and each get call takes one value from each and passes both to
 * newInstance, which calls the constructor.
 */
package app.callatra.android.feature.settings;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.repo.MediaUrlRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BlockedUsersViewModel_Factory implements Factory<BlockedUsersViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  /**
   * Private, so create is the only way to make this factory, and the providers are not called
   * here.
   */
  private BlockedUsersViewModel_Factory(Provider<Backend> backendProvider,
      Provider<MediaUrlRepository> urlsProvider) {
    this.backendProvider = backendProvider;
    this.urlsProvider = urlsProvider;
  }

  @Override
  public BlockedUsersViewModel get() {
    return newInstance(backendProvider.get(), urlsProvider.get());
  }

  public static BlockedUsersViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<MediaUrlRepository> urlsProvider) {
    return new BlockedUsersViewModel_Factory(backendProvider, urlsProvider);
  }

  /**
   * Bypasses providers when both dependencies are already at hand, with backend first and urls
   * second.
   */
  public static BlockedUsersViewModel newInstance(Backend backend, MediaUrlRepository urls) {
    return new BlockedUsersViewModel(backend, urls);
  }
}
