/*
 * Builds HomeViewModel instances from eight dependencies. create captures one provider per
 * dependency. Each get call reads every provider once and passes the values to newInstance, which
 * runs the constructor. Because a fresh view model is made on each get, any sharing of backend,
 * cache, config or sender objects between view models comes from how those providers are bound,
 * not from this factory.
 */
package app.callatra.android.feature.home;

import app.callatra.android.core.config.McConfig;
import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.local.Prefs;
import app.callatra.android.core.data.realtime.Connectivity;
import app.callatra.android.core.data.repo.MediaUrlRepository;
import app.callatra.android.core.push.InboxSync;
import app.callatra.android.core.send.PostSender;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  private final Provider<McConfig> configProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<Connectivity> connectivityProvider;

  private final Provider<InboxSync> inboxProvider;

  private final Provider<PostSender> senderProvider;

  /**
   * Private so instances come only from create; the eight providers are stored as given, with no
   * null checks.
   */
  private HomeViewModel_Factory(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<McConfig> configProvider, Provider<Prefs> prefsProvider,
      Provider<Connectivity> connectivityProvider, Provider<InboxSync> inboxProvider,
      Provider<PostSender> senderProvider) {
    this.backendProvider = backendProvider;
    this.cacheProvider = cacheProvider;
    this.urlsProvider = urlsProvider;
    this.configProvider = configProvider;
    this.prefsProvider = prefsProvider;
    this.connectivityProvider = connectivityProvider;
    this.inboxProvider = inboxProvider;
    this.senderProvider = senderProvider;
  }

  @Override
  public HomeViewModel get() {
    // Providers are read left to right in constructor order; if any provider throws, no view model
    // is built.
    return newInstance(backendProvider.get(), cacheProvider.get(), urlsProvider.get(), configProvider.get(), prefsProvider.get(), connectivityProvider.get(), inboxProvider.get(), senderProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<McConfig> configProvider, Provider<Prefs> prefsProvider,
      Provider<Connectivity> connectivityProvider, Provider<InboxSync> inboxProvider,
      Provider<PostSender> senderProvider) {
    return new HomeViewModel_Factory(backendProvider, cacheProvider, urlsProvider, configProvider, prefsProvider, connectivityProvider, inboxProvider, senderProvider);
  }

  /**
   * Takes ready dependencies directly, building a HomeViewModel without any providers; its
   * parameter order matches the constructor's.
   */
  public static HomeViewModel newInstance(Backend backend, CacheStore cache,
      MediaUrlRepository urls, McConfig config, Prefs prefs, Connectivity connectivity,
      InboxSync inbox, PostSender sender) {
    return new HomeViewModel(backend, cache, urls, config, prefs, connectivity, inbox, sender);
  }
}
