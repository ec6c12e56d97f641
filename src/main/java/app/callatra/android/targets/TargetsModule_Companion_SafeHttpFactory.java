/*
 * Supplies SafeHttp from TargetsModule.Companion.safeHttp, which takes no arguments. One shared
 * factory serves every create() call.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TargetsModule_Companion_SafeHttpFactory implements Factory<SafeHttp> {
  @Override
  public SafeHttp get() {
    return safeHttp();
  }

  public static TargetsModule_Companion_SafeHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SafeHttp safeHttp() {
    // A null from safeHttp() raises an exception here, so the OEmbedClient and ShortLinkResolver
    // factories never receive null.
    return Preconditions.checkNotNullFromProvides(TargetsModule.Companion.safeHttp());
  }

  private static final class InstanceHolder {
    static final TargetsModule_Companion_SafeHttpFactory INSTANCE = new TargetsModule_Companion_SafeHttpFactory();
  }
}
