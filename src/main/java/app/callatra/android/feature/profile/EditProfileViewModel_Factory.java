/*
 * Builds EditProfileViewModel objects for Dagger from four providers. create stores the providers,
 * and each get call asks every provider for one value and hands the four values to newInstance,
 * which calls the view model constructor. The constructor is private, so create is the only way to
 * obtain this factory.
 */
package app.callatra.android.feature.profile;

import android.content.Context;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.repo.MediaUrlRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  private final Provider<Context> ctxProvider;

  private final Provider<Backend> backendProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  private final Provider<CacheStore> cacheProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is resolved until get runs.
   */
  private EditProfileViewModel_Factory(Provider<Context> ctxProvider,
      Provider<Backend> backendProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<CacheStore> cacheProvider) {
    this.ctxProvider = ctxProvider;
    this.backendProvider = backendProvider;
    this.urlsProvider = urlsProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // Each call builds a fresh view model, and whether the Context, Backend, MediaUrlRepository
    // and CacheStore are new or shared depends on the providers given to create.
    return newInstance(ctxProvider.get(), backendProvider.get(), urlsProvider.get(), cacheProvider.get());
  }

  public static EditProfileViewModel_Factory create(Provider<Context> ctxProvider,
      Provider<Backend> backendProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<CacheStore> cacheProvider) {
    return new EditProfileViewModel_Factory(ctxProvider, backendProvider, urlsProvider, cacheProvider);
  }

  /**
   * Lets callers skip providers and pass ready dependencies, in the same order the constructor
   * takes them.
   */
  public static EditProfileViewModel newInstance(Context ctx, Backend backend,
      MediaUrlRepository urls, CacheStore cache) {
    return new EditProfileViewModel(ctx, backend, urls, cache);
  }
}
