/*
 * Supplies ChainViewModel instances to Dagger from fifteen providers: the backend, the local cache
 * and DAOs, the realtime hub and connectivity, sending, notifications, shortcuts, attribution,
 * JSON, preferences and saved state. create() captures the providers once through the private
 * constructor. Each get() resolves all fifteen from left to right and passes them by position to
 * newInstance, which forwards them unchanged to the ChainViewModel constructor. The only state the
 * factory holds is these final provider fields, and it keeps nothing from one get() to the next.
 */
package app.callatra.android.feature.chain;

import androidx.lifecycle.SavedStateHandle;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.local.OutboxDao;
import app.callatra.android.core.data.local.PendingReadDao;
import app.callatra.android.core.data.local.Prefs;
import app.callatra.android.core.data.realtime.Connectivity;
import app.callatra.android.core.data.realtime.RealtimeHub;
import app.callatra.android.core.data.repo.MediaUrlRepository;
import app.callatra.android.core.push.ForegroundChainTracker;
import app.callatra.android.core.push.Notifier;
import app.callatra.android.core.send.ConversationShortcuts;
import app.callatra.android.core.send.PostSender;
import app.callatra.android.targets.AttributionPresenter;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class ChainViewModel_Factory implements Factory<ChainViewModel> {
  /**
   * Each field is a provider, not an instance, so the dependency is fetched again on every get(),
   * and its lifetime follows the component's binding for that type.
   */
  private final Provider<Backend> backendProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<MediaUrlRepository> urlsProvider;

  private final Provider<RealtimeHub> realtimeProvider;

  private final Provider<PostSender> senderProvider;

  private final Provider<OutboxDao> outboxProvider;

  private final Provider<PendingReadDao> pendingReadsProvider;

  private final Provider<ConversationShortcuts> shortcutsProvider;

  private final Provider<ForegroundChainTracker> foregroundProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<AttributionPresenter> attributionProvider;

  /**
   * The Json instance comes from the graph rather than being built here, so the view model uses
   * whatever configuration the component binds for Json.
   */
  private final Provider<Json> jsonProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<Connectivity> connectivityProvider;

  /**
   * SavedStateHandle is last in every parameter list here and is read again on each get(), like
   * the other providers.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  /**
   * Private, so instances come only from create(); the argument order here is the order of the
   * fields and of every other parameter list in this class.
   */
  private ChainViewModel_Factory(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<RealtimeHub> realtimeProvider, Provider<PostSender> senderProvider,
      Provider<OutboxDao> outboxProvider, Provider<PendingReadDao> pendingReadsProvider,
      Provider<ConversationShortcuts> shortcutsProvider,
      Provider<ForegroundChainTracker> foregroundProvider, Provider<Notifier> notifierProvider,
      Provider<AttributionPresenter> attributionProvider, Provider<Json> jsonProvider,
      Provider<Prefs> prefsProvider, Provider<Connectivity> connectivityProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.backendProvider = backendProvider;
    this.cacheProvider = cacheProvider;
    this.urlsProvider = urlsProvider;
    this.realtimeProvider = realtimeProvider;
    this.senderProvider = senderProvider;
    this.outboxProvider = outboxProvider;
    this.pendingReadsProvider = pendingReadsProvider;
    this.shortcutsProvider = shortcutsProvider;
    this.foregroundProvider = foregroundProvider;
    this.notifierProvider = notifierProvider;
    this.attributionProvider = attributionProvider;
    this.jsonProvider = jsonProvider;
    this.prefsProvider = prefsProvider;
    this.connectivityProvider = connectivityProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public ChainViewModel get() {
    // Resolves every provider at call time, in argument order from backend to savedState, so a
    // provider that throws stops construction before any later provider is asked.
    return newInstance(backendProvider.get(), cacheProvider.get(), urlsProvider.get(), realtimeProvider.get(), senderProvider.get(), outboxProvider.get(), pendingReadsProvider.get(), shortcutsProvider.get(), foregroundProvider.get(), notifierProvider.get(), attributionProvider.get(), jsonProvider.get(), prefsProvider.get(), connectivityProvider.get(), savedStateProvider.get());
  }

  /**
   * Stores the providers without resolving any of them, so no dependency is built until get()
   * runs.
   */
  public static ChainViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<CacheStore> cacheProvider, Provider<MediaUrlRepository> urlsProvider,
      Provider<RealtimeHub> realtimeProvider, Provider<PostSender> senderProvider,
      Provider<OutboxDao> outboxProvider, Provider<PendingReadDao> pendingReadsProvider,
      Provider<ConversationShortcuts> shortcutsProvider,
      Provider<ForegroundChainTracker> foregroundProvider, Provider<Notifier> notifierProvider,
      Provider<AttributionPresenter> attributionProvider, Provider<Json> jsonProvider,
      Provider<Prefs> prefsProvider, Provider<Connectivity> connectivityProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new ChainViewModel_Factory(backendProvider, cacheProvider, urlsProvider, realtimeProvider, senderProvider, outboxProvider, pendingReadsProvider, shortcutsProvider, foregroundProvider, notifierProvider, attributionProvider, jsonProvider, prefsProvider, connectivityProvider, savedStateProvider);
  }

  /**
   * Takes dependencies that are already resolved, so a caller holding the instances can build a
   * view model without providers; each call constructs a new ChainViewModel.
   */
  public static ChainViewModel newInstance(Backend backend, CacheStore cache,
      MediaUrlRepository urls, RealtimeHub realtime, PostSender sender, OutboxDao outbox,
      PendingReadDao pendingReads, ConversationShortcuts shortcuts,
      ForegroundChainTracker foreground, Notifier notifier, AttributionPresenter attribution,
      Json json, Prefs prefs, Connectivity connectivity, SavedStateHandle savedState) {
    return new ChainViewModel(backend, cache, urls, realtime, sender, outbox, pendingReads, shortcuts, foreground, notifier, attribution, json, prefs, connectivity, savedState);
  }
}
