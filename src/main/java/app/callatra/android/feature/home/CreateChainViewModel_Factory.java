/*
 * Builds CreateChainViewModel instances: create captures three providers, and each get call reads
 * one value from each and hands them to newInstance, which runs the constructor.
 */
package app.callatra.android.feature.home;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.repo.MediaUrlRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CreateChainViewModel_Factory implements Factory<CreateChainViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  /**
   * Private so instances come only from create; providers are stored without null checks.
   */
  private CreateChainViewModel_Factory(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider) {
    this.backendProvider = backendProvider;
    this.cacheProvider = cacheProvider;
    this.urlsProvider = urlsProvider;
  }

  @Override
  public CreateChainViewModel get() {
    // Each call builds a new view model from the current provider values, read in constructor
    // order.
    return newInstance(backendProvider.get(), cacheProvider.get(), urlsProvider.get());
  }

  public static CreateChainViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider) {
    return new CreateChainViewModel_Factory(backendProvider, cacheProvider, urlsProvider);
  }

  /**
   * Usable without providers, building the view model straight from dependencies the caller
   * already holds.
   */
  public static CreateChainViewModel newInstance(Backend backend, CacheStore cache,
      MediaUrlRepository urls) {
    return new CreateChainViewModel(backend, cache, urls);
  }
}
