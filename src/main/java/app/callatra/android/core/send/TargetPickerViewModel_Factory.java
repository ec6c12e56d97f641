/*
 * Supplies TargetPickerViewModel with three collaborators: the Backend, the CacheStore and a
 * MediaUrlRepository. create() records the providers, and get() resolves all three and calls
 * newInstance(), which invokes the constructor. Each get() produces a new view model object, so
 * any reuse across requests depends on the caller, not on this factory.
 */
package app.callatra.android.core.send;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.repo.MediaUrlRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TargetPickerViewModel_Factory implements Factory<TargetPickerViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  private TargetPickerViewModel_Factory(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider) {
    this.backendProvider = backendProvider;
    this.cacheProvider = cacheProvider;
    this.urlsProvider = urlsProvider;
  }

  @Override
  public TargetPickerViewModel get() {
    // The providers are queried in constructor order: backend, then cache, then urls.
    return newInstance(backendProvider.get(), cacheProvider.get(), urlsProvider.get());
  }

  public static TargetPickerViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider) {
    return new TargetPickerViewModel_Factory(backendProvider, cacheProvider, urlsProvider);
  }

  public static TargetPickerViewModel newInstance(Backend backend, CacheStore cache,
      MediaUrlRepository urls) {
    return new TargetPickerViewModel(backend, cache, urls);
  }
}
