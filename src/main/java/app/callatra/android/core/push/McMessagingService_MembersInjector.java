/*
 * Fills five fields of an existing McMessagingService object rather than constructing one.
 * create() stores one provider per field, and injectMembers resolves each provider and assigns the
 * result through the matching static inject method. The fields are written directly, so they must
 * stay non-private and keep these names and types in McMessagingService. Code in the service that
 * reads these fields needs injectMembers to have run first.
 */
package app.callatra.android.core.push;

import app.callatra.android.core.data.local.Prefs;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class McMessagingService_MembersInjector implements MembersInjector<McMessagingService> {
  private final Provider<Prefs> prefsProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<ForegroundChainTracker> foregroundProvider;

  private final Provider<PushTokenRegistrar> registrarProvider;

  private final Provider<InboxSync> syncProvider;

  private McMessagingService_MembersInjector(Provider<Prefs> prefsProvider,
      Provider<Notifier> notifierProvider, Provider<ForegroundChainTracker> foregroundProvider,
      Provider<PushTokenRegistrar> registrarProvider, Provider<InboxSync> syncProvider) {
    this.prefsProvider = prefsProvider;
    this.notifierProvider = notifierProvider;
    this.foregroundProvider = foregroundProvider;
    this.registrarProvider = registrarProvider;
    this.syncProvider = syncProvider;
  }

  @Override
  public void injectMembers(McMessagingService instance) {
    // Fields are set one at a time in this order. If a provider throws, the fields before it stay
    // assigned and the ones after it are left untouched.
    injectPrefs(instance, prefsProvider.get());
    injectNotifier(instance, notifierProvider.get());
    injectForeground(instance, foregroundProvider.get());
    injectRegistrar(instance, registrarProvider.get());
    injectSync(instance, syncProvider.get());
  }

  public static MembersInjector<McMessagingService> create(Provider<Prefs> prefsProvider,
      Provider<Notifier> notifierProvider, Provider<ForegroundChainTracker> foregroundProvider,
      Provider<PushTokenRegistrar> registrarProvider, Provider<InboxSync> syncProvider) {
    return new McMessagingService_MembersInjector(prefsProvider, notifierProvider, foregroundProvider, registrarProvider, syncProvider);
  }

  /**
   * These static setters let a single field be assigned without a full injector.
   */
  public static void injectPrefs(McMessagingService instance, Prefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectNotifier(McMessagingService instance, Notifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectForeground(McMessagingService instance,
      ForegroundChainTracker foreground) {
    instance.foreground = foreground;
  }

  public static void injectRegistrar(McMessagingService instance, PushTokenRegistrar registrar) {
    instance.registrar = registrar;
  }

  public static void injectSync(McMessagingService instance, InboxSync sync) {
    instance.sync = sync;
  }
}
