/*
 * Creates PendingShareStore objects, which need no dependencies, so a single factory instance
 * serves every caller.
 */
package app.callatra.android.core.nav;

import dagger.internal.Factory;

public final class PendingShareStore_Factory implements Factory<PendingShareStore> {
  @Override
  public PendingShareStore get() {
    return newInstance();
  }

  public static PendingShareStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PendingShareStore newInstance() {
    return new PendingShareStore();
  }

  /**
   * The holder class delays building that single factory until the first create() call, and the
   * JVM's class initialisation runs this only once.
   */
  private static final class InstanceHolder {
    static final PendingShareStore_Factory INSTANCE = new PendingShareStore_Factory();
  }
}
