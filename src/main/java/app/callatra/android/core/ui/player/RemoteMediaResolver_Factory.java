/*
 * Supplies RemoteMediaResolver instances to Dagger: create() stores a McConfig provider, and each
 * get() pulls a config from it and hands it to newInstance, which calls the resolver's
 * constructor.
 */
package app.callatra.android.core.ui.player;

import app.callatra.android.core.config.McConfig;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RemoteMediaResolver_Factory implements Factory<RemoteMediaResolver> {
  private final Provider<McConfig> configProvider;

  private RemoteMediaResolver_Factory(Provider<McConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public RemoteMediaResolver get() {
    // Builds a fresh resolver on every call; nothing in this factory caches the result.
    return newInstance(configProvider.get());
  }

  public static RemoteMediaResolver_Factory create(Provider<McConfig> configProvider) {
    return new RemoteMediaResolver_Factory(configProvider);
  }

  public static RemoteMediaResolver newInstance(McConfig config) {
    return new RemoteMediaResolver(config);
  }
}
