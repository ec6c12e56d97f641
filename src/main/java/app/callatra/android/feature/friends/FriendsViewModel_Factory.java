/*
 * Builds FriendsViewModel instances for the dependency graph. The five providers are captured once
 * through create. Each get call then pulls one value from every provider and passes them to
 * newInstance, which calls the constructor. newInstance can also be called directly with
 * ready-made dependencies, bypassing the providers.
 */
package app.callatra.android.feature.friends;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.realtime.Connectivity;
import app.callatra.android.core.data.repo.MediaUrlRepository;
import app.callatra.android.core.push.InboxSync;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FriendsViewModel_Factory implements Factory<FriendsViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  private final Provider<Connectivity> connectivityProvider;

  private final Provider<InboxSync> inboxProvider;

  /**
   * Private so that instances come only from create; each provider is stored as given, with no
   * null check.
   */
  private FriendsViewModel_Factory(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<Connectivity> connectivityProvider, Provider<InboxSync> inboxProvider) {
    this.backendProvider = backendProvider;
    this.cacheProvider = cacheProvider;
    this.urlsProvider = urlsProvider;
    this.connectivityProvider = connectivityProvider;
    this.inboxProvider = inboxProvider;
  }

  @Override
  public FriendsViewModel get() {
    // Providers are read in constructor order, and a new view model is built on every call.
    // Whether the dependencies themselves are shared depends on how their own providers are bound.
    return newInstance(backendProvider.get(), cacheProvider.get(), urlsProvider.get(), connectivityProvider.get(), inboxProvider.get());
  }

  public static FriendsViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<Connectivity> connectivityProvider, Provider<InboxSync> inboxProvider) {
    return new FriendsViewModel_Factory(backendProvider, cacheProvider, urlsProvider, connectivityProvider, inboxProvider);
  }

  public static FriendsViewModel newInstance(Backend backend, CacheStore cache,
      MediaUrlRepository urls, Connectivity connectivity, InboxSync inbox) {
    return new FriendsViewModel(backend, cache, urls, connectivity, inbox);
  }
}
