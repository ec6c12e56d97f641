/*
 * CustomTabsOpener needs no inputs, so one factory object is shared. Each get() still constructs a
 * new opener.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;

public final class CustomTabsOpener_Factory implements Factory<CustomTabsOpener> {
  @Override
  public CustomTabsOpener get() {
    return newInstance();
  }

  public static CustomTabsOpener_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CustomTabsOpener newInstance() {
    return new CustomTabsOpener();
  }

  /**
   * The JVM runs this holder's static initializer once, when create() first touches INSTANCE.
   */
  private static final class InstanceHolder {
    static final CustomTabsOpener_Factory INSTANCE = new CustomTabsOpener_Factory();
  }
}
