/*
 * Supplies NoopConversationShortcuts, which needs no dependencies; get() builds a new one on each
 * call through newInstance().
 */
package app.callatra.android.core.send;

import dagger.internal.Factory;

public final class NoopConversationShortcuts_Factory implements Factory<NoopConversationShortcuts> {
  @Override
  public NoopConversationShortcuts get() {
    return newInstance();
  }

  public static NoopConversationShortcuts_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NoopConversationShortcuts newInstance() {
    return new NoopConversationShortcuts();
  }

  /**
   * Initialized on the first create() call, so every caller shares one factory.
   */
  private static final class InstanceHolder {
    static final NoopConversationShortcuts_Factory INSTANCE = new NoopConversationShortcuts_Factory();
  }
}
