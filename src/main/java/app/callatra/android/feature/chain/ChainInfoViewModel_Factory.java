/*
 * Supplies ChainInfoViewModel instances to Dagger from six providers: Backend, CacheStore,
 * MediaUrlRepository, ConversationShortcuts, Notifier and SavedStateHandle. create() captures them
 * once. Each get() resolves all six in that fixed order and passes them to newInstance, which
 * calls the constructor in the same order. Adding or removing a dependency means changing the
 * fields, both constructor parameter lists, get() and newInstance together.
 */
package app.callatra.android.feature.chain;

import androidx.lifecycle.SavedStateHandle;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.repo.MediaUrlRepository;
import app.callatra.android.core.push.Notifier;
import app.callatra.android.core.send.ConversationShortcuts;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChainInfoViewModel_Factory implements Factory<ChainInfoViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  private final Provider<ConversationShortcuts> shortcutsProvider;

  private final Provider<Notifier> notifierProvider;

  /**
   * The SavedStateHandle is resolved per call like the other providers, so each view model gets
   * the handle the provider returns at that time.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  private ChainInfoViewModel_Factory(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<ConversationShortcuts> shortcutsProvider, Provider<Notifier> notifierProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.backendProvider = backendProvider;
    this.cacheProvider = cacheProvider;
    this.urlsProvider = urlsProvider;
    this.shortcutsProvider = shortcutsProvider;
    this.notifierProvider = notifierProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public ChainInfoViewModel get() {
    // Builds a new view model on every call and keeps none of the six resolved values in this
    // factory.
    return newInstance(backendProvider.get(), cacheProvider.get(), urlsProvider.get(), shortcutsProvider.get(), notifierProvider.get(), savedStateProvider.get());
  }

  public static ChainInfoViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<ConversationShortcuts> shortcutsProvider, Provider<Notifier> notifierProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new ChainInfoViewModel_Factory(backendProvider, cacheProvider, urlsProvider, shortcutsProvider, notifierProvider, savedStateProvider);
  }

  public static ChainInfoViewModel newInstance(Backend backend, CacheStore cache,
      MediaUrlRepository urls, ConversationShortcuts shortcuts, Notifier notifier,
      SavedStateHandle savedState) {
    return new ChainInfoViewModel(backend, cache, urls, shortcuts, notifier, savedState);
  }
}
