/*
 * Creates Notifier objects from an Android Context. Each get() resolves the Context provider
 * stored by create() and passes the Context to the Notifier constructor via newInstance.
 */
package app.callatra.android.core.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class Notifier_Factory implements Factory<Notifier> {
  private final Provider<Context> ctxProvider;

  private Notifier_Factory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public Notifier get() {
    return newInstance(ctxProvider.get());
  }

  public static Notifier_Factory create(Provider<Context> ctxProvider) {
    return new Notifier_Factory(ctxProvider);
  }

  public static Notifier newInstance(Context ctx) {
    return new Notifier(ctx);
  }
}
