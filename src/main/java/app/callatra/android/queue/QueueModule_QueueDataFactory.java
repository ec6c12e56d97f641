/*
 * Supplies the queue feature's UserDataLocations. Each get() takes a Context from the held
 * provider and passes it to the static queueData method. That method returns whatever
 * QueueModule.INSTANCE.queueData builds, so nothing is cached here.
 */
package app.callatra.android.queue;

import android.content.Context;

import app.callatra.android.core.data.repo.UserDataLocations;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class QueueModule_QueueDataFactory implements Factory<UserDataLocations> {
  private final Provider<Context> ctxProvider;

  private QueueModule_QueueDataFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public UserDataLocations get() {
    return queueData(ctxProvider.get());
  }

  public static QueueModule_QueueDataFactory create(Provider<Context> ctxProvider) {
    return new QueueModule_QueueDataFactory(ctxProvider);
  }

  public static UserDataLocations queueData(Context ctx) {
    // checkNotNullFromProvides throws instead of returning null, so a module method that yields
    // null fails here rather than later in a consumer.
    return Preconditions.checkNotNullFromProvides(QueueModule.INSTANCE.queueData(ctx));
  }
}
