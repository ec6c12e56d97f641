/*
 * Returns a new LaunchPrefs for every get(), built from the Context that the provider yields at
 * that moment.
 */
package app.callatra.android.targets;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LaunchPrefs_Factory implements Factory<LaunchPrefs> {
  private final Provider<Context> ctxProvider;

  private LaunchPrefs_Factory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public LaunchPrefs get() {
    return newInstance(ctxProvider.get());
  }

  public static LaunchPrefs_Factory create(Provider<Context> ctxProvider) {
    return new LaunchPrefs_Factory(ctxProvider);
  }

  /**
   * Bypasses the provider for direct construction. The caller owns the lifetime of the resulting
   * LaunchPrefs.
   */
  public static LaunchPrefs newInstance(Context ctx) {
    return new LaunchPrefs(ctx);
  }
}
