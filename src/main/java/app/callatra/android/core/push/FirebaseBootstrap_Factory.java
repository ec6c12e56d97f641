/*
 * Builds FirebaseBootstrap from a Context, an McConfig, a PushConfig and a PushTokenRegistrar.
 * create() stores one provider per dependency, and get() resolves all four in constructor order
 * and hands them to newInstance. No instance is kept, so each get() produces a new
 * FirebaseBootstrap.
 */
package app.callatra.android.core.push;

import android.content.Context;

import app.callatra.android.core.config.McConfig;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FirebaseBootstrap_Factory implements Factory<FirebaseBootstrap> {
  private final Provider<Context> ctxProvider;

  private final Provider<McConfig> configProvider;

  private final Provider<PushConfig> pushProvider;

  private final Provider<PushTokenRegistrar> registrarProvider;

  private FirebaseBootstrap_Factory(Provider<Context> ctxProvider,
      Provider<McConfig> configProvider, Provider<PushConfig> pushProvider,
      Provider<PushTokenRegistrar> registrarProvider) {
    this.ctxProvider = ctxProvider;
    this.configProvider = configProvider;
    this.pushProvider = pushProvider;
    this.registrarProvider = registrarProvider;
  }

  @Override
  public FirebaseBootstrap get() {
    // Providers are asked left to right, so the Context is fetched first and the registrar last. A
    // provider that throws stops the later ones from being asked.
    return newInstance(ctxProvider.get(), configProvider.get(), pushProvider.get(), registrarProvider.get());
  }

  public static FirebaseBootstrap_Factory create(Provider<Context> ctxProvider,
      Provider<McConfig> configProvider, Provider<PushConfig> pushProvider,
      Provider<PushTokenRegistrar> registrarProvider) {
    return new FirebaseBootstrap_Factory(ctxProvider, configProvider, pushProvider, registrarProvider);
  }

  /**
   * The parameter order matches the FirebaseBootstrap constructor.
   */
  public static FirebaseBootstrap newInstance(Context ctx, McConfig config, PushConfig push,
      PushTokenRegistrar registrar) {
    return new FirebaseBootstrap(ctx, config, push, registrar);
  }
}
