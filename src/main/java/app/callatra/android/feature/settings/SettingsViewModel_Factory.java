/*
 * Builds SettingsViewModel objects for Dagger from seven providers covering the backend, cache,
 * account, notifications, push setup, preferences and media URLs. create stores the providers, and
 * each get call pulls one value from every provider and passes the seven values to newInstance,
 * which calls the constructor. The constructor is private, so create is the only entry point, and
 * all three member lists keep one fixed order.
 */
package app.callatra.android.feature.settings;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.local.Prefs;
import app.callatra.android.core.data.repo.AccountManager;
import app.callatra.android.core.data.repo.MediaUrlRepository;
import app.callatra.android.core.push.Notifier;
import app.callatra.android.core.push.PushConfig;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<AccountManager> accountProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<PushConfig> pushProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  /**
   * Only keeps the seven providers, so no dependency is resolved until get runs.
   */
  private SettingsViewModel_Factory(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<AccountManager> accountProvider,
      Provider<Notifier> notifierProvider, Provider<PushConfig> pushProvider,
      Provider<Prefs> prefsProvider, Provider<MediaUrlRepository> urlsProvider) {
    this.backendProvider = backendProvider;
    this.cacheProvider = cacheProvider;
    this.accountProvider = accountProvider;
    this.notifierProvider = notifierProvider;
    this.pushProvider = pushProvider;
    this.prefsProvider = prefsProvider;
    this.urlsProvider = urlsProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The arguments follow the newInstance parameter order, so one get call makes seven provider
    // calls and builds one new view model.
    return newInstance(backendProvider.get(), cacheProvider.get(), accountProvider.get(), notifierProvider.get(), pushProvider.get(), prefsProvider.get(), urlsProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<AccountManager> accountProvider,
      Provider<Notifier> notifierProvider, Provider<PushConfig> pushProvider,
      Provider<Prefs> prefsProvider, Provider<MediaUrlRepository> urlsProvider) {
    return new SettingsViewModel_Factory(backendProvider, cacheProvider, accountProvider, notifierProvider, pushProvider, prefsProvider, urlsProvider);
  }

  /**
   * Usable without providers. Arguments must follow the constructor order: backend, cache,
   * account, notifier, push, prefs, urls. Since every parameter has its own type, a swap fails to
   * compile instead of miswiring silently.
   */
  public static SettingsViewModel newInstance(Backend backend, CacheStore cache,
      AccountManager account, Notifier notifier, PushConfig push, Prefs prefs,
      MediaUrlRepository urls) {
    return new SettingsViewModel(backend, cache, account, notifier, push, prefs, urls);
  }
}
