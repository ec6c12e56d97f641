/*
 * Creates ForegroundChainTracker objects from an Android Context. Each get() resolves the stored
 * Context provider and passes the Context to the constructor through newInstance.
 */
package app.callatra.android.core.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ForegroundChainTracker_Factory implements Factory<ForegroundChainTracker> {
  private final Provider<Context> ctxProvider;

  private ForegroundChainTracker_Factory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public ForegroundChainTracker get() {
    // Each call returns a new tracker; the factory itself keeps only the provider.
    return newInstance(ctxProvider.get());
  }

  public static ForegroundChainTracker_Factory create(Provider<Context> ctxProvider) {
    return new ForegroundChainTracker_Factory(ctxProvider);
  }

  public static ForegroundChainTracker newInstance(Context ctx) {
    return new ForegroundChainTracker(ctx);
  }
}
