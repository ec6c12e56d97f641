/*
 * Supplies the share feature's UserDataLocations. It works exactly like the queue factory but
 * calls ShareModule.INSTANCE.shareData, so the Context is resolved anew on every get().
 */
package app.callatra.android.share;

import android.content.Context;

import app.callatra.android.core.data.repo.UserDataLocations;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ShareModule_ShareDataFactory implements Factory<UserDataLocations> {
  private final Provider<Context> ctxProvider;

  private ShareModule_ShareDataFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public UserDataLocations get() {
    return shareData(ctxProvider.get());
  }

  public static ShareModule_ShareDataFactory create(Provider<Context> ctxProvider) {
    return new ShareModule_ShareDataFactory(ctxProvider);
  }

  public static UserDataLocations shareData(Context ctx) {
    // A null result from the module stops here with an exception instead of reaching the code that
    // injected UserDataLocations.
    return Preconditions.checkNotNullFromProvides(ShareModule.INSTANCE.shareData(ctx));
  }
}
