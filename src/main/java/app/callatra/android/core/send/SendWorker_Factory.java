/*
 * Builds SendWorker instances that need two run-time values, the application Context and
 * WorkerParameters, along with eight injected dependencies. It does not implement Factory because
 * get() takes arguments; SendWorker_AssistedFactory_Impl holds this object and calls get()
 * whenever a worker is requested. create() captures the eight providers once, and every get()
 * queries them, so each worker receives whatever instances those bindings yield at that moment.
 * newInstance() takes all ten values directly and holds the constructor call.
 */
package app.callatra.android.core.send;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.callatra.android.core.config.McConfig;
import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.local.OutboxDao;
import app.callatra.android.core.draft.DraftStore;
import app.callatra.android.core.push.InboxSync;

import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class SendWorker_Factory {
  private final Provider<OutboxDao> daoProvider;

  private final Provider<Backend> backendProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<McConfig> configProvider;

  private final Provider<DraftStore> draftsProvider;

  private final Provider<ConversationShortcuts> shortcutsProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<InboxSync> inboxProvider;

  private SendWorker_Factory(Provider<OutboxDao> daoProvider, Provider<Backend> backendProvider,
      Provider<Json> jsonProvider, Provider<McConfig> configProvider,
      Provider<DraftStore> draftsProvider, Provider<ConversationShortcuts> shortcutsProvider,
      Provider<CacheStore> cacheProvider, Provider<InboxSync> inboxProvider) {
    this.daoProvider = daoProvider;
    this.backendProvider = backendProvider;
    this.jsonProvider = jsonProvider;
    this.configProvider = configProvider;
    this.draftsProvider = draftsProvider;
    this.shortcutsProvider = shortcutsProvider;
    this.cacheProvider = cacheProvider;
    this.inboxProvider = inboxProvider;
  }

  /**
   * The two caller-supplied values lead the argument list, followed by the providers in field
   * order. The providers are read left to right, so if one fails, the later ones are never queried
   * and no worker is built.
   */
  public SendWorker get(Context appCtx, WorkerParameters params) {
    return newInstance(appCtx, params, daoProvider.get(), backendProvider.get(), jsonProvider.get(), configProvider.get(), draftsProvider.get(), shortcutsProvider.get(), cacheProvider.get(), inboxProvider.get());
  }

  public static SendWorker_Factory create(Provider<OutboxDao> daoProvider,
      Provider<Backend> backendProvider, Provider<Json> jsonProvider,
      Provider<McConfig> configProvider, Provider<DraftStore> draftsProvider,
      Provider<ConversationShortcuts> shortcutsProvider, Provider<CacheStore> cacheProvider,
      Provider<InboxSync> inboxProvider) {
    return new SendWorker_Factory(daoProvider, backendProvider, jsonProvider, configProvider, draftsProvider, shortcutsProvider, cacheProvider, inboxProvider);
  }

  public static SendWorker newInstance(Context appCtx, WorkerParameters params, OutboxDao dao,
      Backend backend, Json json, McConfig config, DraftStore drafts,
      ConversationShortcuts shortcuts, CacheStore cache, InboxSync inbox) {
    return new SendWorker(appCtx, params, dao, backend, json, config, drafts, shortcuts, cache, inbox);
  }
}
