/*
 * Creates PendingAuthStore objects from an Android Context. Each get() resolves the Context
 * provider captured by create() and builds a new store through newInstance.
 */
package app.callatra.android.core.nav;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PendingAuthStore_Factory implements Factory<PendingAuthStore> {
  private final Provider<Context> ctxProvider;

  private PendingAuthStore_Factory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public PendingAuthStore get() {
    return newInstance(ctxProvider.get());
  }

  public static PendingAuthStore_Factory create(Provider<Context> ctxProvider) {
    return new PendingAuthStore_Factory(ctxProvider);
  }

  /**
   * Provides a direct construction path for callers that already hold a Context.
   */
  public static PendingAuthStore newInstance(Context ctx) {
    return new PendingAuthStore(ctx);
  }
}
