/*
 * Wires a DefaultPostSender from five dependencies: an Android Context, the OutboxDao, the
 * DraftStore, a kotlinx Json instance and the Backend. get() resolves every provider afresh and
 * passes the values to newInstance(), which calls the constructor in the same order in which
 * create() received the providers. Callers that already hold the objects can call newInstance()
 * directly and skip the providers.
 */
package app.callatra.android.core.send;

import android.content.Context;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.OutboxDao;
import app.callatra.android.core.draft.DraftStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class DefaultPostSender_Factory implements Factory<DefaultPostSender> {
  private final Provider<Context> ctxProvider;

  private final Provider<OutboxDao> daoProvider;

  private final Provider<DraftStore> draftsProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<Backend> backendProvider;

  private DefaultPostSender_Factory(Provider<Context> ctxProvider, Provider<OutboxDao> daoProvider,
      Provider<DraftStore> draftsProvider, Provider<Json> jsonProvider,
      Provider<Backend> backendProvider) {
    this.ctxProvider = ctxProvider;
    this.daoProvider = daoProvider;
    this.draftsProvider = draftsProvider;
    this.jsonProvider = jsonProvider;
    this.backendProvider = backendProvider;
  }

  @Override
  public DefaultPostSender get() {
    // Java evaluates the arguments left to right, so the providers are queried in
    // constructor-parameter order, and a provider that throws stops construction before the later
    // providers are asked.
    return newInstance(ctxProvider.get(), daoProvider.get(), draftsProvider.get(), jsonProvider.get(), backendProvider.get());
  }

  public static DefaultPostSender_Factory create(Provider<Context> ctxProvider,
      Provider<OutboxDao> daoProvider, Provider<DraftStore> draftsProvider,
      Provider<Json> jsonProvider, Provider<Backend> backendProvider) {
    return new DefaultPostSender_Factory(ctxProvider, daoProvider, draftsProvider, jsonProvider, backendProvider);
  }

  public static DefaultPostSender newInstance(Context ctx, OutboxDao dao, DraftStore drafts,
      Json json, Backend backend) {
    return new DefaultPostSender(ctx, dao, drafts, json, backend);
  }
}
