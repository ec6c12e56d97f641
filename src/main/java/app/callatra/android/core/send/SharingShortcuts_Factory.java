/*
 * Creates SharingShortcuts from an Android Context and the Backend. create() captures the two
 * providers, and each get() reads both and passes them to newInstance(), which calls the
 * constructor. As a result, this factory builds a new SharingShortcuts on every request.
 */
package app.callatra.android.core.send;

import android.content.Context;

import app.callatra.android.core.data.Backend;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SharingShortcuts_Factory implements Factory<SharingShortcuts> {
  private final Provider<Context> ctxProvider;

  private final Provider<Backend> backendProvider;

  private SharingShortcuts_Factory(Provider<Context> ctxProvider, Provider<Backend> backendProvider) {
    this.ctxProvider = ctxProvider;
    this.backendProvider = backendProvider;
  }

  @Override
  public SharingShortcuts get() {
    // The Context is resolved first and the Backend second, matching constructor order.
    return newInstance(ctxProvider.get(), backendProvider.get());
  }

  public static SharingShortcuts_Factory create(Provider<Context> ctxProvider,
      Provider<Backend> backendProvider) {
    return new SharingShortcuts_Factory(ctxProvider, backendProvider);
  }

  public static SharingShortcuts newInstance(Context ctx, Backend backend) {
    return new SharingShortcuts(ctx, backend);
  }
}
