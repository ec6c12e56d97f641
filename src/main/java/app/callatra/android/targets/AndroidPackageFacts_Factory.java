/*
 * Builds a fresh AndroidPackageFacts on every get() by handing the provider's current Context to
 * its constructor.
 */
package app.callatra.android.targets;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidPackageFacts_Factory implements Factory<AndroidPackageFacts> {
  private final Provider<Context> ctxProvider;

  private AndroidPackageFacts_Factory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public AndroidPackageFacts get() {
    return newInstance(ctxProvider.get());
  }

  public static AndroidPackageFacts_Factory create(Provider<Context> ctxProvider) {
    return new AndroidPackageFacts_Factory(ctxProvider);
  }

  /**
   * Unlike the module-backed factories, there is no null check here, so a null ctx goes straight
   * to the constructor.
   */
  public static AndroidPackageFacts newInstance(Context ctx) {
    return new AndroidPackageFacts(ctx);
  }
}
