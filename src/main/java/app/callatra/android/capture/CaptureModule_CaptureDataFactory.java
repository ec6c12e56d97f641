/*
 * Dagger factory for the screen-capture UserDataLocations. It passes a Context from its provider
 * to CaptureModule's @Provides method.
 */
package app.callatra.android.capture;

import android.content.Context;

import app.callatra.android.core.data.repo.UserDataLocations;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies the capture feature's UserDataLocations; the Context is resolved anew on every get().
 */
public final class CaptureModule_CaptureDataFactory implements Factory<UserDataLocations> {
  private final Provider<Context> ctxProvider;

  private CaptureModule_CaptureDataFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public UserDataLocations get() {
    // Each call builds a new anonymous UserDataLocations, and nothing is cached here.
    return captureData(ctxProvider.get());
  }

  public static CaptureModule_CaptureDataFactory create(Provider<Context> ctxProvider) {
    return new CaptureModule_CaptureDataFactory(ctxProvider);
  }

  public static UserDataLocations captureData(Context ctx) {
    // Throws a NullPointerException if the @Provides method returns null, because the binding is
    // non-null.
    return Preconditions.checkNotNullFromProvides(CaptureModule.INSTANCE.captureData(ctx));
  }
}
