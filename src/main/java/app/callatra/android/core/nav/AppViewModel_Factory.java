/*
 * Builds AppViewModel from eight dependencies, each held as a provider. create() stores the
 * providers, and get() resolves all eight in a fixed order and passes them to newInstance, which
 * calls the AppViewModel constructor. Nothing is cached, so each get() asks every provider again
 * and returns a new view model. The parameter order of create, the constructor, get and
 * newInstance must stay aligned with the AppViewModel constructor's parameter list.
 */
package app.callatra.android.core.nav;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.error.AppEvents;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.repo.AccountManager;
import app.callatra.android.core.push.FirebaseBootstrap;
import app.callatra.android.core.push.InboxSync;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppViewModel_Factory implements Factory<AppViewModel> {
  /**
   * Providers are kept unresolved, so no dependency is obtained until get() runs.
   */
  private final Provider<Backend> backendProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<AccountManager> accountProvider;

  private final Provider<InboxSync> inboxSyncProvider;

  private final Provider<FirebaseBootstrap> firebaseProvider;

  private final Provider<PendingAuthStore> pendingAuthProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<AppEvents> eventsProvider;

  private AppViewModel_Factory(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<AccountManager> accountProvider,
      Provider<InboxSync> inboxSyncProvider, Provider<FirebaseBootstrap> firebaseProvider,
      Provider<PendingAuthStore> pendingAuthProvider, Provider<Navigator> navigatorProvider,
      Provider<AppEvents> eventsProvider) {
    this.backendProvider = backendProvider;
    this.cacheProvider = cacheProvider;
    this.accountProvider = accountProvider;
    this.inboxSyncProvider = inboxSyncProvider;
    this.firebaseProvider = firebaseProvider;
    this.pendingAuthProvider = pendingAuthProvider;
    this.navigatorProvider = navigatorProvider;
    this.eventsProvider = eventsProvider;
  }

  @Override
  public AppViewModel get() {
    // Java evaluates these arguments left to right: backend, cache, account, inbox sync, Firebase
    // bootstrap, pending auth, navigator, then events. If a provider throws, the later providers
    // are not asked and no view model is built.
    return newInstance(backendProvider.get(), cacheProvider.get(), accountProvider.get(), inboxSyncProvider.get(), firebaseProvider.get(), pendingAuthProvider.get(), navigatorProvider.get(), eventsProvider.get());
  }

  public static AppViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<AccountManager> accountProvider,
      Provider<InboxSync> inboxSyncProvider, Provider<FirebaseBootstrap> firebaseProvider,
      Provider<PendingAuthStore> pendingAuthProvider, Provider<Navigator> navigatorProvider,
      Provider<AppEvents> eventsProvider) {
    return new AppViewModel_Factory(backendProvider, cacheProvider, accountProvider, inboxSyncProvider, firebaseProvider, pendingAuthProvider, navigatorProvider, eventsProvider);
  }

  /**
   * Takes dependencies that are already built, for callers that have them without providers.
   */
  public static AppViewModel newInstance(Backend backend, CacheStore cache, AccountManager account,
      InboxSync inboxSync, FirebaseBootstrap firebase, PendingAuthStore pendingAuth,
      Navigator navigator, AppEvents events) {
    return new AppViewModel(backend, cache, account, inboxSync, firebase, pendingAuth, navigator, events);
  }
}
