/*
 * Builds InboxPollScheduler from a Context, a PollingConfig and a PushConfig. create() captures
 * the three providers, and get() resolves them in that order and passes them to newInstance, which
 * calls the constructor, so every get() returns a new scheduler.
 */
package app.callatra.android.core.push;

import android.content.Context;

import app.callatra.android.core.config.PollingConfig;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InboxPollScheduler_Factory implements Factory<InboxPollScheduler> {
  private final Provider<Context> ctxProvider;

  private final Provider<PollingConfig> configProvider;

  private final Provider<PushConfig> pushProvider;

  private InboxPollScheduler_Factory(Provider<Context> ctxProvider,
      Provider<PollingConfig> configProvider, Provider<PushConfig> pushProvider) {
    this.ctxProvider = ctxProvider;
    this.configProvider = configProvider;
    this.pushProvider = pushProvider;
  }

  @Override
  public InboxPollScheduler get() {
    return newInstance(ctxProvider.get(), configProvider.get(), pushProvider.get());
  }

  public static InboxPollScheduler_Factory create(Provider<Context> ctxProvider,
      Provider<PollingConfig> configProvider, Provider<PushConfig> pushProvider) {
    return new InboxPollScheduler_Factory(ctxProvider, configProvider, pushProvider);
  }

  /**
   * Takes dependencies that are already built. The order Context, PollingConfig, PushConfig must
   * match the InboxPollScheduler constructor.
   */
  public static InboxPollScheduler newInstance(Context ctx, PollingConfig config, PushConfig push) {
    return new InboxPollScheduler(ctx, config, push);
  }
}
