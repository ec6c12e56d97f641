/*
 * Builds InboxReader from a Backend, Prefs, a CacheStore and a ForegroundChainTracker. create()
 * keeps one provider per dependency, and get() resolves all four and passes them to newInstance,
 * which calls the InboxReader constructor, so each get() returns a new reader.
 */
package app.callatra.android.core.push;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.local.Prefs;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InboxReader_Factory implements Factory<InboxReader> {
  private final Provider<Backend> backendProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<CacheStore> cacheProvider;

  /**
   * The tracker has its own provider, so it is resolved only when a reader is built.
   */
  private final Provider<ForegroundChainTracker> foregroundProvider;

  private InboxReader_Factory(Provider<Backend> backendProvider, Provider<Prefs> prefsProvider,
      Provider<CacheStore> cacheProvider, Provider<ForegroundChainTracker> foregroundProvider) {
    this.backendProvider = backendProvider;
    this.prefsProvider = prefsProvider;
    this.cacheProvider = cacheProvider;
    this.foregroundProvider = foregroundProvider;
  }

  @Override
  public InboxReader get() {
    // Arguments are evaluated left to right: backend, prefs, cache, then the foreground tracker.
    // If any provider throws, the later ones are skipped.
    return newInstance(backendProvider.get(), prefsProvider.get(), cacheProvider.get(), foregroundProvider.get());
  }

  public static InboxReader_Factory create(Provider<Backend> backendProvider,
      Provider<Prefs> prefsProvider, Provider<CacheStore> cacheProvider,
      Provider<ForegroundChainTracker> foregroundProvider) {
    return new InboxReader_Factory(backendProvider, prefsProvider, cacheProvider, foregroundProvider);
  }

  public static InboxReader newInstance(Backend backend, Prefs prefs, CacheStore cache,
      ForegroundChainTracker foreground) {
    return new InboxReader(backend, prefs, cache, foreground);
  }
}
