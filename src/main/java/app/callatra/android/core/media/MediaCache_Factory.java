/*
 * Creates MediaCache objects from an Android Context. Each get() fetches the Context from the
 * stored provider and hands it to the MediaCache constructor through newInstance.
 */
package app.callatra.android.core.media;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MediaCache_Factory implements Factory<MediaCache> {
  private final Provider<Context> ctxProvider;

  private MediaCache_Factory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public MediaCache get() {
    return newInstance(ctxProvider.get());
  }

  public static MediaCache_Factory create(Provider<Context> ctxProvider) {
    return new MediaCache_Factory(ctxProvider);
  }

  /**
   * Lets a caller that already holds a Context build the cache without a provider.
   */
  public static MediaCache newInstance(Context ctx) {
    return new MediaCache(ctx);
  }
}
