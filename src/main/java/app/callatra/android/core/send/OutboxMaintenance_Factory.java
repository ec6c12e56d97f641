/*
 * Produces OutboxMaintenance from an Android Context and the OutboxDao. create() stores both
 * providers, and get() reads each provider on every call. The Context and DAO therefore come from
 * whatever bindings Dagger holds at that moment, and newInstance() performs the construction.
 */
package app.callatra.android.core.send;

import android.content.Context;

import app.callatra.android.core.data.local.OutboxDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OutboxMaintenance_Factory implements Factory<OutboxMaintenance> {
  private final Provider<Context> ctxProvider;

  private final Provider<OutboxDao> daoProvider;

  private OutboxMaintenance_Factory(Provider<Context> ctxProvider, Provider<OutboxDao> daoProvider) {
    this.ctxProvider = ctxProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public OutboxMaintenance get() {
    // The Context is fetched before the DAO, matching the constructor's parameter order.
    return newInstance(ctxProvider.get(), daoProvider.get());
  }

  public static OutboxMaintenance_Factory create(Provider<Context> ctxProvider,
      Provider<OutboxDao> daoProvider) {
    return new OutboxMaintenance_Factory(ctxProvider, daoProvider);
  }

  public static OutboxMaintenance newInstance(Context ctx, OutboxDao dao) {
    return new OutboxMaintenance(ctx, dao);
  }
}
