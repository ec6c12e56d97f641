/*
 * Supplies NoopPostSender objects, which need no dependencies: create() hands out one shared
 * factory, and each get() constructs a fresh NoopPostSender.
 */
package app.callatra.android.core.send;

import dagger.internal.Factory;

public final class NoopPostSender_Factory implements Factory<NoopPostSender> {
  @Override
  public NoopPostSender get() {
    return newInstance();
  }

  public static NoopPostSender_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NoopPostSender newInstance() {
    return new NoopPostSender();
  }

  /**
   * JVM class loading creates INSTANCE once, on first access.
   */
  private static final class InstanceHolder {
    static final NoopPostSender_Factory INSTANCE = new NoopPostSender_Factory();
  }
}
