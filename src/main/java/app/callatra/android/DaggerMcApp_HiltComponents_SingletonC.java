/*
 * Builds the app's object graph. A root component is created from the application context and
 * keeps one lazily built instance of each app-wide service. Child components for retained
 * activities, activities, fragments, views, services and ViewModels hold references back to that
 * root rather than their own copies. Each binding is produced by an integer-keyed switch only when
 * first requested, and memoized bindings then return the same object to every caller. Holders such
 * as the pending-auth and pending-share stores are therefore the very objects that activities,
 * ViewModels, services and the exposed accessors see. Workers and ViewModels are built on demand
 * through maps keyed by class name.
 */
package app.callatra.android;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.callatra.android.McApp;
import app.callatra.android.McApp_HiltComponents;
import app.callatra.android.MainActivity;
import app.callatra.android.MainActivity_MembersInjector;
import app.callatra.android.capture.CaptureModule_CaptureDataFactory;
import app.callatra.android.core.config.McConfig;
import app.callatra.android.core.config.PollingConfigModule_PollingConfigFactory;
import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.error.AppEvents;
import app.callatra.android.core.data.local.CacheDao;
import app.callatra.android.core.data.local.CacheStore;
import app.callatra.android.core.data.local.DatabaseModule_CacheDaoFactory;
import app.callatra.android.core.data.local.DatabaseModule_DatabaseFactory;
import app.callatra.android.core.data.local.DatabaseModule_OutboxDaoFactory;
import app.callatra.android.core.data.local.DatabaseModule_PendingReadDaoFactory;
import app.callatra.android.core.data.local.McDatabase;
import app.callatra.android.core.data.local.OutboxDao;
import app.callatra.android.core.data.local.PendingReadDao;
import app.callatra.android.core.data.local.Prefs;
import app.callatra.android.core.data.realtime.Connectivity;
import app.callatra.android.core.data.realtime.RealtimeHub;
import app.callatra.android.core.data.repo.AccountManager;
import app.callatra.android.core.data.repo.LocalWipe;
import app.callatra.android.core.data.repo.MediaUrlRepository;
import app.callatra.android.core.data.repo.UserDataLocations;
import app.callatra.android.core.data.supabase.SupabaseFactory;
import app.callatra.android.core.di.AppModule_JsonFactory;
import app.callatra.android.core.di.AppModule_McConfigFactory;
import app.callatra.android.core.di.SupabaseModule_SupabaseFactoryFactory;
import app.callatra.android.core.draft.InMemoryDraftStore;
import app.callatra.android.core.media.MediaCache;
import app.callatra.android.core.nav.AppViewModel;
import app.callatra.android.core.nav.AppViewModel_HiltModules;
import app.callatra.android.core.nav.AppViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.core.nav.AppViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.core.nav.Navigator;
import app.callatra.android.core.nav.PendingAuthStore;
import app.callatra.android.core.nav.PendingShareStore;
import app.callatra.android.core.push.FirebaseBootstrap;
import app.callatra.android.core.push.ForegroundChainTracker;
import app.callatra.android.core.push.InboxPollScheduler;
import app.callatra.android.core.push.InboxPollWorker;
import app.callatra.android.core.push.InboxPollWorker_AssistedFactory;
import app.callatra.android.core.push.InboxReader;
import app.callatra.android.core.push.InboxSync;
import app.callatra.android.core.push.McMessagingService;
import app.callatra.android.core.push.McMessagingService_MembersInjector;
import app.callatra.android.core.push.Notifier;
import app.callatra.android.core.push.PushConfig;
import app.callatra.android.core.push.PushTokenRegistrar;
import app.callatra.android.core.send.DefaultPostSender;
import app.callatra.android.core.send.PostSender;
import app.callatra.android.creation.intake.FakeMediaIntake;
import app.callatra.android.creation.intake.MediaIntake;
import app.callatra.android.core.send.OutboxMaintenance;
import app.callatra.android.core.send.SendWorker;
import app.callatra.android.core.send.SendWorker_AssistedFactory;
import app.callatra.android.core.send.SharingShortcuts;
import app.callatra.android.core.send.TargetPickerViewModel;
import app.callatra.android.core.send.TargetPickerViewModel_HiltModules;
import app.callatra.android.core.send.TargetPickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.core.send.TargetPickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.core.ui.player.RemoteMediaResolver;
import app.callatra.android.creation.CreationModule_Companion_CreationDataFactory;
import app.callatra.android.feature.auth.AuthViewModel;
import app.callatra.android.feature.auth.AuthViewModel_HiltModules;
import app.callatra.android.feature.auth.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.auth.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.auth.ResetPasswordViewModel;
import app.callatra.android.feature.auth.ResetPasswordViewModel_HiltModules;
import app.callatra.android.feature.auth.ResetPasswordViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.auth.ResetPasswordViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.chain.ChainInfoViewModel;
import app.callatra.android.feature.chain.ChainInfoViewModel_HiltModules;
import app.callatra.android.feature.chain.ChainInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.chain.ChainInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.chain.ChainViewModel;
import app.callatra.android.feature.chain.ChainViewModel_HiltModules;
import app.callatra.android.feature.chain.ChainViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.chain.ChainViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.friends.FriendsViewModel;
import app.callatra.android.feature.friends.FriendsViewModel_HiltModules;
import app.callatra.android.feature.friends.FriendsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.friends.FriendsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.home.CreateChainViewModel;
import app.callatra.android.feature.home.CreateChainViewModel_HiltModules;
import app.callatra.android.feature.home.CreateChainViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.home.CreateChainViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.home.HomeViewModel;
import app.callatra.android.feature.home.HomeViewModel_HiltModules;
import app.callatra.android.feature.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.home.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.profile.EditProfileViewModel;
import app.callatra.android.feature.profile.EditProfileViewModel_HiltModules;
import app.callatra.android.feature.profile.EditProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.profile.EditProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.profile.ProfileViewModel;
import app.callatra.android.feature.profile.ProfileViewModel_HiltModules;
import app.callatra.android.feature.profile.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.profile.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.settings.BlockedUsersViewModel;
import app.callatra.android.feature.settings.BlockedUsersViewModel_HiltModules;
import app.callatra.android.feature.settings.BlockedUsersViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.settings.BlockedUsersViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.settings.DebugViewModel;
import app.callatra.android.feature.settings.DebugViewModel_HiltModules;
import app.callatra.android.feature.settings.DebugViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.settings.DebugViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.settings.DeleteAccountViewModel;
import app.callatra.android.feature.settings.DeleteAccountViewModel_HiltModules;
import app.callatra.android.feature.settings.DeleteAccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.settings.DeleteAccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.settings.ReportViewModel;
import app.callatra.android.feature.settings.ReportViewModel_HiltModules;
import app.callatra.android.feature.settings.ReportViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.settings.ReportViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.feature.settings.SettingsViewModel;
import app.callatra.android.feature.settings.SettingsViewModel_HiltModules;
import app.callatra.android.feature.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import app.callatra.android.feature.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import app.callatra.android.queue.QueueModule_QueueDataFactory;
import app.callatra.android.share.ShareModule_ShareDataFactory;
import app.callatra.android.targets.AndroidPackageFacts;
import app.callatra.android.targets.AttributionPresenter;
import app.callatra.android.targets.CustomTabsOpener;
import app.callatra.android.targets.LaunchPlanner;
import app.callatra.android.targets.LaunchPrefs;
import app.callatra.android.targets.TargetLauncher;
import app.callatra.android.targets.TargetLauncherImpl;
import app.callatra.android.targets.TargetRegistry;
import app.callatra.android.targets.TargetsModule_Companion_TargetRegistryFactory;
import app.callatra.android.targets.TargetsModule_Companion_TargetsDataFactory;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Map;
import java.util.Set;

import kotlinx.serialization.json.Json;

/**
 * Only builder() is public; the private constructor below prevents instances, and every component
 * type lives as a nested class that receives its parents' references when it is built.
 */
public final class DaggerMcApp_HiltComponents_SingletonC {
  private DaggerMcApp_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns a new, empty Builder; builders share no state, so two builders yield two
   * unrelated graphs.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single required input, the ApplicationContextModule that supplies the application
   * Context to every binding needing one.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull throws a NullPointerException right here on null, so a bad argument fails at
      // the call site rather than later inside build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws an IllegalStateException if applicationContextModule was
     * never set. Every build() makes a fresh SingletonCImpl with its own memoized providers, so
     * calling it twice gives two separate databases, Backends and stores that share nothing.
     */
    public McApp_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Creates the per-activity component; it keeps the root and the retained component so the new
   * ActivityCImpl can reach both, and it needs the Activity before build().
   */
  private static final class ActivityCBuilder implements McApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // A null Activity fails immediately with NullPointerException; build() then fails with
      // IllegalStateException if this setter was skipped.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public McApp_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // A new ActivityCImpl is made on every build, while the root and retained components passed
      // in are shared with every sibling activity component.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Holds no bindings of its own: everything it injects or hands to children comes from the root's
   * memoized providers, and it mainly acts as the parent for fragment, view and ViewModel
   * components.
   */
  private static final class ActivityCImpl extends McApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference handed to the fragment and view builders, so children are parented to this
     * exact activity component.
     */
    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Sets four MainActivity fields, all read from memoized root providers. An activity recreated
     * after a configuration change therefore gets the same Navigator, PendingShareStore,
     * PendingAuthStore and McConfig objects that ViewModels and the exposed accessors use, so
     * state stored in them persists across recreation. The instance is returned only for chaining;
     * the caller's object is the one modified.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectNavigator(instance, singletonCImpl.navigatorProvider.get());
      MainActivity_MembersInjector.injectShares(instance, singletonCImpl.pendingShareStoreProvider.get());
      MainActivity_MembersInjector.injectPendingAuth(instance, singletonCImpl.pendingAuthStoreProvider.get());
      MainActivity_MembersInjector.injectConfig(instance, singletonCImpl.mcConfigProvider.get());
      return instance;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the ViewModel key set with a new ViewModelCBuilder on every call; the resulting
      // factory builds one ViewModel component per ViewModel, each with its own SavedStateHandle
      // and lifecycle.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // LazyClassKeyMap wraps a map keyed by class-name strings and answers lookups by Class
      // through those names, so the ViewModel classes listed are not loaded just to build the map.
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfObjectAndBooleanBuilder());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Lists the 16 ViewModel classes that the ViewModel factory may build, matching the expected
     * size of 16. ImmutableMap's builder throws IllegalArgumentException on a duplicate key. Keep
     * this list in step with the provider map and the switch in ViewModelCImpl: a class listed
     * here with no provider there has nothing to build it.
     */
    ImmutableMap<String, Boolean> keySetMapOfClassOfObjectAndBooleanBuilder() {
      return ImmutableMap.<String, Boolean>builderWithExpectedSize(16).put(AppViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppViewModel_HiltModules.KeyModule.provide()).put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide()).put(BlockedUsersViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BlockedUsersViewModel_HiltModules.KeyModule.provide()).put(ChainInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChainInfoViewModel_HiltModules.KeyModule.provide()).put(ChainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChainViewModel_HiltModules.KeyModule.provide()).put(CreateChainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CreateChainViewModel_HiltModules.KeyModule.provide()).put(DebugViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DebugViewModel_HiltModules.KeyModule.provide()).put(DeleteAccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeleteAccountViewModel_HiltModules.KeyModule.provide()).put(EditProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EditProfileViewModel_HiltModules.KeyModule.provide()).put(FriendsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FriendsViewModel_HiltModules.KeyModule.provide()).put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(ReportViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReportViewModel_HiltModules.KeyModule.provide()).put(ResetPasswordViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ResetPasswordViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(TargetPickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TargetPickerViewModel_HiltModules.KeyModule.provide()).build();
    }

    /**
     * Gathers the two per-ViewModel inputs, the SavedStateHandle and the ViewModelLifecycle, on
     * top of the root and retained components it captures.
     */
    private static final class ViewModelCBuilder implements McApp_HiltComponents.ViewModelC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private SavedStateHandle savedStateHandle;

      private ViewModelLifecycle viewModelLifecycle;

      private ViewModelCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
      }

      @Override
      public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
        this.savedStateHandle = Preconditions.checkNotNull(handle);
        return this;
      }

      @Override
      public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
        this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
        return this;
      }

      @Override
      public McApp_HiltComponents.ViewModelC build() {
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
        return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
      }
    }

    /**
     * One instance exists per ViewModel being created. Its providers are plain SwitchingProviders
     * with no memoization, so every get() constructs a new ViewModel; only savedStateHandle is
     * local state, and all other arguments are shared root singletons.
     */
    private static final class ViewModelCImpl extends McApp_HiltComponents.ViewModelC {
      private final SavedStateHandle savedStateHandle;

      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl = this;

      /**
       * Package-private so the map builder can read them; they remain null until initialize runs
       * at the end of the constructor.
       */
      Provider<AppViewModel> appViewModelProvider;

      Provider<AuthViewModel> authViewModelProvider;

      Provider<BlockedUsersViewModel> blockedUsersViewModelProvider;

      Provider<ChainInfoViewModel> chainInfoViewModelProvider;

      Provider<ChainViewModel> chainViewModelProvider;

      Provider<CreateChainViewModel> createChainViewModelProvider;

      Provider<DebugViewModel> debugViewModelProvider;

      Provider<DeleteAccountViewModel> deleteAccountViewModelProvider;

      Provider<EditProfileViewModel> editProfileViewModelProvider;

      Provider<FriendsViewModel> friendsViewModelProvider;

      Provider<HomeViewModel> homeViewModelProvider;

      Provider<ProfileViewModel> profileViewModelProvider;

      Provider<ReportViewModel> reportViewModelProvider;

      Provider<ResetPasswordViewModel> resetPasswordViewModelProvider;

      Provider<SettingsViewModel> settingsViewModelProvider;

      Provider<TargetPickerViewModel> targetPickerViewModelProvider;

      ViewModelCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
          ViewModelLifecycle viewModelLifecycleParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        // Stored in a field because the switch reads viewModelCImpl.savedStateHandle at get() time
        // for the cases that take it (3, 4, 11 and 12).
        this.savedStateHandle = savedStateHandleParam;
        initialize(savedStateHandleParam, viewModelLifecycleParam);

      }

      @Override
      public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
        // Same lazy name-keyed map pattern as the key set; the factory looks a ViewModel class up
        // here and calls the matching provider.
        return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder());
      }

      @Override
      public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        // Empty because none of these ViewModels takes assisted arguments; each is built only from
        // graph objects plus, for some, the SavedStateHandle.
        return ImmutableMap.<Class<?>, Object>of();
      }

      ImmutableMap<String, javax.inject.Provider<ViewModel>> hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder(
          ) {
        // The raw Provider casts are needed because Provider<AppViewModel> is not a
        // Provider<ViewModel> under Java generics; the switch's unchecked cast makes each value
        // produce the right subtype. The entries use the same 16 class names, in the same order,
        // as the key set.
        return ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(16).put(AppViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) appViewModelProvider)).put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) authViewModelProvider)).put(BlockedUsersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) blockedUsersViewModelProvider)).put(ChainInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chainInfoViewModelProvider)).put(ChainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chainViewModelProvider)).put(CreateChainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) createChainViewModelProvider)).put(DebugViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) debugViewModelProvider)).put(DeleteAccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) deleteAccountViewModelProvider)).put(EditProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) editProfileViewModelProvider)).put(FriendsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) friendsViewModelProvider)).put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) homeViewModelProvider)).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) profileViewModelProvider)).put(ReportViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) reportViewModelProvider)).put(ResetPasswordViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) resetPasswordViewModelProvider)).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) settingsViewModelProvider)).put(TargetPickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) targetPickerViewModelProvider)).build();
      }

      /**
       * Each id from 0 to 15 selects one case in SwitchingProvider.get(); an id must match the
       * case that constructs the field's type, otherwise the unchecked cast returns the wrong
       * class and callers fail with ClassCastException.
       */
      private void initialize(final SavedStateHandle savedStateHandleParam,
          final ViewModelLifecycle viewModelLifecycleParam) {
        this.appViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
        this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
        this.blockedUsersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
        this.chainInfoViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
        this.chainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
        this.createChainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
        this.debugViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
        this.deleteAccountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
        this.editProfileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
        this.friendsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
        this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
        this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
        this.reportViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
        this.resetPasswordViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
        this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
        this.targetPickerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      }

      /**
       * A single class serves every ViewModel binding, choosing the constructor from id. It holds
       * the three component references so each case can read root singletons and the local
       * SavedStateHandle.
       */
      private static final class SwitchingProvider<T> implements Provider<T> {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ViewModelCImpl viewModelCImpl;

        private final int id;

        SwitchingProvider(SingletonCImpl singletonCImpl,
            ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
          this.singletonCImpl = singletonCImpl;
          this.activityRetainedCImpl = activityRetainedCImpl;
          this.viewModelCImpl = viewModelCImpl;
          this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
          switch (id) {
            case 0: // app.callatra.android.core.nav.AppViewModel 
            // AppViewModel takes eight root singletons, including the same PendingAuthStore and
            // Navigator objects injected into MainActivity, so changes it makes through them are
            // visible to the activity.
            return (T) new AppViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.accountManagerProvider.get(), singletonCImpl.inboxSyncProvider.get(), singletonCImpl.firebaseBootstrapProvider.get(), singletonCImpl.pendingAuthStoreProvider.get(), singletonCImpl.navigatorProvider.get(), singletonCImpl.appEventsProvider.get());

            case 1: // app.callatra.android.feature.auth.AuthViewModel 
            return (T) new AuthViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.mcConfigProvider.get(), singletonCImpl.pendingAuthStoreProvider.get());

            case 2: // app.callatra.android.feature.settings.BlockedUsersViewModel 
            return (T) new BlockedUsersViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get());

            case 3: // app.callatra.android.feature.chain.ChainInfoViewModel 
            // Besides root singletons, ChainInfoViewModel receives this component's
            // SavedStateHandle, the one created for this particular ViewModel.
            return (T) new ChainInfoViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get(), singletonCImpl.sharingShortcutsProvider.get(), singletonCImpl.notifierProvider.get(), viewModelCImpl.savedStateHandle);

            case 4: // app.callatra.android.feature.chain.ChainViewModel 
            // ChainViewModel takes fifteen arguments. outboxDao() and pendingReadDao() are not
            // memoized: each call asks DatabaseModule for a DAO from the one memoized McDatabase,
            // so the DAOs here come from the same database that SendWorker and DefaultPostSender
            // use.
            return (T) new ChainViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get(), singletonCImpl.realtimeHubProvider.get(), singletonCImpl.defaultPostSenderProvider.get(), singletonCImpl.outboxDao(), singletonCImpl.pendingReadDao(), singletonCImpl.sharingShortcutsProvider.get(), singletonCImpl.foregroundChainTrackerProvider.get(), singletonCImpl.notifierProvider.get(), singletonCImpl.attributionPresenterProvider.get(), singletonCImpl.jsonProvider.get(), singletonCImpl.prefsProvider.get(), singletonCImpl.connectivityProvider.get(), viewModelCImpl.savedStateHandle);

            case 5: // app.callatra.android.feature.home.CreateChainViewModel 
            return (T) new CreateChainViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get());

            case 6: // app.callatra.android.feature.settings.DebugViewModel 
            // DebugViewModel receives the same memoized InboxPollScheduler that InboxSync was
            // built with, plus its own outboxDao() call on the shared database.
            return (T) new DebugViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.prefsProvider.get(), singletonCImpl.outboxDao(), singletonCImpl.inboxPollSchedulerProvider.get());

            case 7: // app.callatra.android.feature.settings.DeleteAccountViewModel 
            return (T) new DeleteAccountViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.accountManagerProvider.get());

            case 8: // app.callatra.android.feature.profile.EditProfileViewModel 
            // EditProfileViewModel gets the application Context from the root module, not an
            // Activity, so it holds no reference to any activity.
            return (T) new EditProfileViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.backendProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get(), singletonCImpl.cacheStoreProvider.get());

            case 9: // app.callatra.android.feature.friends.FriendsViewModel 
            return (T) new FriendsViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get(), singletonCImpl.connectivityProvider.get(), singletonCImpl.inboxSyncProvider.get());

            case 10: // app.callatra.android.feature.home.HomeViewModel 
            // HomeViewModel receives the memoized DefaultPostSender, the same object postSender()
            // exposes and ChainViewModel receives.
            return (T) new HomeViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get(), singletonCImpl.mcConfigProvider.get(), singletonCImpl.prefsProvider.get(), singletonCImpl.connectivityProvider.get(), singletonCImpl.inboxSyncProvider.get(), singletonCImpl.defaultPostSenderProvider.get());

            case 11: // app.callatra.android.feature.profile.ProfileViewModel 
            // ProfileViewModel and ReportViewModel (case 12) both read the SavedStateHandle
            // created for their own component.
            return (T) new ProfileViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

            case 12: // app.callatra.android.feature.settings.ReportViewModel 
            return (T) new ReportViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.prefsProvider.get(), viewModelCImpl.savedStateHandle);

            case 13: // app.callatra.android.feature.auth.ResetPasswordViewModel 
            return (T) new ResetPasswordViewModel(singletonCImpl.backendProvider.get());

            case 14: // app.callatra.android.feature.settings.SettingsViewModel 
            // SettingsViewModel shares the same AccountManager, Notifier and PushConfig objects
            // with AppViewModel, DeleteAccountViewModel and the push-related services.
            return (T) new SettingsViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.accountManagerProvider.get(), singletonCImpl.notifierProvider.get(), singletonCImpl.pushConfigProvider.get(), singletonCImpl.prefsProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get());

            case 15: // app.callatra.android.core.send.TargetPickerViewModel 
            return (T) new TargetPickerViewModel(singletonCImpl.backendProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get());

            // Reached only when id is outside 0 to 15, which would mean initialize assigned an id
            // with no case here.
            default: throw new AssertionError(id);
          }
        }
      }
    }
  }

  /**
   * Creates fragment components parented to one activity component; a Fragment must be supplied
   * before build().
   */
  private static final class FragmentCBuilder implements McApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // A null Fragment throws NullPointerException at once; build() throws IllegalStateException
      // if this setter was never called.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public McApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Creates components for views attached directly to an activity; the View is required before
   * build().
   */
  private static final class ViewCBuilder implements McApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public McApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Creates components for views inside a fragment, carrying all four ancestor references so the
   * new component can reach any of them.
   */
  private static final class ViewWithFragmentCBuilder implements McApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public McApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Adds no bindings; it exists so fragments get a component parented to their activity, and it
   * reuses that activity's ViewModel setup.
   */
  private static final class FragmentCImpl extends McApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegating to the activity means a fragment's ViewModels come from the same 16-entry key
      // set and the same root singletons as the activity's.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Each call returns a new builder parented to this fragment component.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Holds only parent references and exposes no inject methods; it lets a view-bound component
   * exist under an activity.
   */
  private static final class ViewCImpl extends McApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Like ViewCImpl but also parented to a fragment component; it declares no bindings of its own.
   */
  private static final class ViewWithFragmentCImpl extends McApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Builds the component that sits between the root and activity components; it requires a
   * SavedStateHandleHolder before build().
   */
  private static final class ActivityRetainedCBuilder implements McApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public McApp_HiltComponents.ActivityRetainedC build() {
      // Fails with IllegalStateException if savedStateHandleHolder was never set, after the setter
      // has already rejected null with NullPointerException.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * The component Hilt retains across activity recreation; its only binding is the
   * ActivityRetainedLifecycle, and it parents every activity component created through
   * activityComponentBuilder().
   */
  private static final class ActivityRetainedCImpl extends McApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck memoizes the result, so one ActivityRetainedLifecycle exists per retained
      // component and every getActivityRetainedLifecycle() call returns it.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call gives a new ActivityCBuilder, but all the activity components it builds share
      // this retained component and the root.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switch pattern as the other SwitchingProviders, with only id 0 defined for this
     * component.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Delegates to the Hilt lifecycle module; the DoubleCheck wrapper above ensures this
          // runs once per retained component.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Thrown only if a provider here is created with an id other than 0.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds a service component per Service; the Service must be given before build().
   */
  private static final class ServiceCBuilder implements McApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public McApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // A new ServiceCImpl is made per build, while all of them share the one root component.
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Its only job is field injection into McMessagingService from root singletons; it declares no
   * bindings of its own.
   */
  private static final class ServiceCImpl extends McApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectMcMessagingService(McMessagingService mcMessagingService) {
      injectMcMessagingService2(mcMessagingService);
    }

    /**
     * Sets five fields from memoized root providers, so the service uses the same Prefs, Notifier,
     * ForegroundChainTracker, PushTokenRegistrar and InboxSync objects as the ViewModels and
     * workers. Returns the same instance it was given.
     */
    private McMessagingService injectMcMessagingService2(McMessagingService instance) {
      McMessagingService_MembersInjector.injectPrefs(instance, singletonCImpl.prefsProvider.get());
      McMessagingService_MembersInjector.injectNotifier(instance, singletonCImpl.notifierProvider.get());
      McMessagingService_MembersInjector.injectForeground(instance, singletonCImpl.foregroundChainTrackerProvider.get());
      McMessagingService_MembersInjector.injectRegistrar(instance, singletonCImpl.pushTokenRegistrarProvider.get());
      McMessagingService_MembersInjector.injectSync(instance, singletonCImpl.inboxSyncProvider.get());
      return instance;
    }
  }

  /**
   * The root component: it keeps the application context module and 37 providers, ids 0 to 36,
   * each wrapped in DoubleCheck or SingleCheck so every binding is created at most once per root,
   * apart from the few plain methods below that build a new object on each call.
   */
  private static final class SingletonCImpl extends McApp_HiltComponents.SingletonC {
    /**
     * Read by every case that needs a Context through
     * ApplicationContextModule_ProvideContextFactory, so all those objects receive the application
     * Context rather than an Activity.
     */
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Package-private so nested components and SwitchingProvider can read them directly; each is
     * null until the constructor's two initialize methods finish.
     */
    Provider<McConfig> mcConfigProvider;

    Provider<SupabaseFactory> supabaseFactoryProvider;

    Provider<Json> jsonProvider;

    Provider<AppEvents> appEventsProvider;

    Provider<Backend> backendProvider;

    Provider<Prefs> prefsProvider;

    Provider<McDatabase> databaseProvider;

    Provider<CacheStore> cacheStoreProvider;

    Provider<ForegroundChainTracker> foregroundChainTrackerProvider;

    Provider<InboxReader> inboxReaderProvider;

    Provider<Notifier> notifierProvider;

    Provider<RealtimeHub> realtimeHubProvider;

    Provider<PushConfig> pushConfigProvider;

    Provider<InboxPollScheduler> inboxPollSchedulerProvider;

    Provider<InboxSync> inboxSyncProvider;

    Provider<InboxPollWorker_AssistedFactory> inboxPollWorker_AssistedFactoryProvider;

    Provider<InMemoryDraftStore> inMemoryDraftStoreProvider;

    Provider<SharingShortcuts> sharingShortcutsProvider;

    Provider<SendWorker_AssistedFactory> sendWorker_AssistedFactoryProvider;

    Provider<OutboxMaintenance> outboxMaintenanceProvider;

    Provider<MediaCache> mediaCacheProvider;

    Provider<RemoteMediaResolver> remoteMediaResolverProvider;

    Provider<TargetRegistry> targetRegistryProvider;

    Provider<AndroidPackageFacts> androidPackageFactsProvider;

    Provider<LaunchPrefs> launchPrefsProvider;

    Provider<TargetLauncherImpl> targetLauncherImplProvider;

    Provider<Navigator> navigatorProvider;

    Provider<PendingShareStore> pendingShareStoreProvider;

    Provider<PendingAuthStore> pendingAuthStoreProvider;

    Provider<MediaUrlRepository> mediaUrlRepositoryProvider;

    Provider<LocalWipe> localWipeProvider;

    Provider<PushTokenRegistrar> pushTokenRegistrarProvider;

    Provider<FirebaseBootstrap> firebaseBootstrapProvider;

    Provider<AccountManager> accountManagerProvider;

    Provider<DefaultPostSender> defaultPostSenderProvider;

    Provider<AttributionPresenter> attributionPresenterProvider;

    Provider<Connectivity> connectivityProvider;

    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // Both methods must run before any provider is used. Because SwitchingProvider only resolves
      // dependencies inside get(), the assignments need not follow dependency order:
      // supabaseFactoryProvider is set before the mcConfig lookup it depends on is ever made.
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck caches the first result behind a lock, so concurrent first calls still create
      // one McConfig; it also throws IllegalStateException if creating a binding re-enters its own
      // provider, which would expose a dependency cycle.
      this.mcConfigProvider = DoubleCheck.provider(new SwitchingProvider<McConfig>(singletonCImpl, 4));
      this.supabaseFactoryProvider = DoubleCheck.provider(new SwitchingProvider<SupabaseFactory>(singletonCImpl, 3));
      this.jsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 5));
      this.appEventsProvider = DoubleCheck.provider(new SwitchingProvider<AppEvents>(singletonCImpl, 6));
      // First use of backendProvider: DoubleCheck calls case 2, which gets SupabaseFactory (case
      // 3, which in turn pulls McConfig from case 4), Json (case 5), the now-cached McConfig and
      // AppEvents (case 6), builds one Backend and caches it for every later caller.
      this.backendProvider = DoubleCheck.provider(new SwitchingProvider<Backend>(singletonCImpl, 2));
      this.prefsProvider = DoubleCheck.provider(new SwitchingProvider<Prefs>(singletonCImpl, 7));
      this.databaseProvider = DoubleCheck.provider(new SwitchingProvider<McDatabase>(singletonCImpl, 9));
      this.cacheStoreProvider = DoubleCheck.provider(new SwitchingProvider<CacheStore>(singletonCImpl, 8));
      this.foregroundChainTrackerProvider = DoubleCheck.provider(new SwitchingProvider<ForegroundChainTracker>(singletonCImpl, 10));
      this.inboxReaderProvider = DoubleCheck.provider(new SwitchingProvider<InboxReader>(singletonCImpl, 1));
      this.notifierProvider = DoubleCheck.provider(new SwitchingProvider<Notifier>(singletonCImpl, 11));
      this.realtimeHubProvider = DoubleCheck.provider(new SwitchingProvider<RealtimeHub>(singletonCImpl, 13));
      this.pushConfigProvider = DoubleCheck.provider(new SwitchingProvider<PushConfig>(singletonCImpl, 15));
      this.inboxPollSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<InboxPollScheduler>(singletonCImpl, 14));
      this.inboxSyncProvider = DoubleCheck.provider(new SwitchingProvider<InboxSync>(singletonCImpl, 12));
      // SingleCheck caches without locking, so two racing first calls may each create a factory
      // and only one is kept; each factory holds just the root reference, so either behaves the
      // same.
      this.inboxPollWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<InboxPollWorker_AssistedFactory>(singletonCImpl, 0));
      this.inMemoryDraftStoreProvider = DoubleCheck.provider(new SwitchingProvider<InMemoryDraftStore>(singletonCImpl, 17));
      this.sharingShortcutsProvider = DoubleCheck.provider(new SwitchingProvider<SharingShortcuts>(singletonCImpl, 18));
      // The SendWorker factory uses the same unlocked memoization as the InboxPollWorker factory;
      // the objects it passes to workers are fetched later, at create() time.
      this.sendWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<SendWorker_AssistedFactory>(singletonCImpl, 16));
      this.outboxMaintenanceProvider = DoubleCheck.provider(new SwitchingProvider<OutboxMaintenance>(singletonCImpl, 19));
      this.mediaCacheProvider = DoubleCheck.provider(new SwitchingProvider<MediaCache>(singletonCImpl, 20));
      this.remoteMediaResolverProvider = DoubleCheck.provider(new SwitchingProvider<RemoteMediaResolver>(singletonCImpl, 21));
      this.targetRegistryProvider = DoubleCheck.provider(new SwitchingProvider<TargetRegistry>(singletonCImpl, 23));
      this.androidPackageFactsProvider = DoubleCheck.provider(new SwitchingProvider<AndroidPackageFacts>(singletonCImpl, 24));
      this.launchPrefsProvider = DoubleCheck.provider(new SwitchingProvider<LaunchPrefs>(singletonCImpl, 25));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // TargetLauncherImpl (id 22) needs the registry, package facts and prefs assigned at the end
      // of initialize; that ordering is not required, since all lookups happen inside get().
      this.targetLauncherImplProvider = DoubleCheck.provider(new SwitchingProvider<TargetLauncherImpl>(singletonCImpl, 22));
      this.navigatorProvider = DoubleCheck.provider(new SwitchingProvider<Navigator>(singletonCImpl, 26));
      this.pendingShareStoreProvider = DoubleCheck.provider(new SwitchingProvider<PendingShareStore>(singletonCImpl, 27));
      this.pendingAuthStoreProvider = DoubleCheck.provider(new SwitchingProvider<PendingAuthStore>(singletonCImpl, 28));
      // Field assignment order and ids differ (id 31 here, id 30 for LocalWipe next); only the
      // id-to-case match in SwitchingProvider matters.
      this.mediaUrlRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MediaUrlRepository>(singletonCImpl, 31));
      this.localWipeProvider = DoubleCheck.provider(new SwitchingProvider<LocalWipe>(singletonCImpl, 30));
      this.pushTokenRegistrarProvider = DoubleCheck.provider(new SwitchingProvider<PushTokenRegistrar>(singletonCImpl, 32));
      this.firebaseBootstrapProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseBootstrap>(singletonCImpl, 33));
      // AccountManager is id 29 and relies on LocalWipe, PushTokenRegistrar and FirebaseBootstrap,
      // all assigned just above, though they are only read once get() runs.
      this.accountManagerProvider = DoubleCheck.provider(new SwitchingProvider<AccountManager>(singletonCImpl, 29));
      this.defaultPostSenderProvider = DoubleCheck.provider(new SwitchingProvider<DefaultPostSender>(singletonCImpl, 34));
      this.attributionPresenterProvider = DoubleCheck.provider(new SwitchingProvider<AttributionPresenter>(singletonCImpl, 35));
      this.connectivityProvider = DoubleCheck.provider(new SwitchingProvider<Connectivity>(singletonCImpl, 36));
    }

    @Override
    public void injectMcApp(McApp mcApp) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public HiltWorkerFactory workerFactory() {
      // Builds a new HiltWorkerFactory per call around the class-name map below; the assisted
      // factories in that map are themselves memoized.
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOfListenableWorker());
    }

    @Override
    public InboxSync inboxSync() {
      // The accessors below return memoized root instances, so code reaching them from outside the
      // graph shares state with everything injected inside it.
      return inboxSyncProvider.get();
    }

    @Override
    public OutboxMaintenance outboxMaintenance() {
      return outboxMaintenanceProvider.get();
    }

    @Override
    public PendingShareStore pendingShares() {
      return pendingShareStoreProvider.get();
    }

    @Override
    public PostSender postSender() {
      // Exposes the DefaultPostSender singleton under its PostSender interface; it is the same
      // object that HomeViewModel and ChainViewModel receive.
      return defaultPostSenderProvider.get();
    }

    @Override
    public MediaIntake mediaIntake() {
      // Unlike the neighbouring accessors, this creates a new FakeMediaIntake on every call; all
      // of them share the single InMemoryDraftStore also given to DefaultPostSender and
      // SendWorker.
      return new FakeMediaIntake(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), inMemoryDraftStoreProvider.get());
    }

    @Override
    public TargetLauncher targetLauncher() {
      // Exposes the TargetLauncherImpl singleton under its TargetLauncher interface.
      return targetLauncherImplProvider.get();
    }

    @Override
    public MediaCache mediaCache() {
      return mediaCacheProvider.get();
    }

    @Override
    public RemoteMediaResolver remoteResolver() {
      return remoteMediaResolverProvider.get();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call returns a new builder, and each retained component it builds has its own
      // ActivityRetainedLifecycle while sharing this root.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call returns a new ServiceCBuilder bound to this root.
      return new ServiceCBuilder(singletonCImpl);
    }

    CacheDao cacheDao() {
      // Not memoized: each call asks DatabaseModule for a CacheDao from the single McDatabase, and
      // its only caller is the CacheStore case.
      return DatabaseModule_CacheDaoFactory.cacheDao(databaseProvider.get());
    }

    OutboxDao outboxDao() {
      // Also unmemoized; it is called separately for ChainViewModel, DebugViewModel,
      // AccountManager, DefaultPostSender, OutboxMaintenance and every SendWorker, all backed by
      // the one database instance.
      return DatabaseModule_OutboxDaoFactory.outboxDao(databaseProvider.get());
    }

    Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOfListenableWorker(
        ) {
      // Keys are fully qualified worker class names, which HiltWorkerFactory matches against the
      // class name WorkManager asks it to create; renaming or moving either worker class without
      // changing its string here leaves that worker without a factory. ImmutableMap.of throws
      // IllegalArgumentException if the two keys were equal.
      return ImmutableMap.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>of("app.callatra.android.core.push.InboxPollWorker", ((Provider) inboxPollWorker_AssistedFactoryProvider), "app.callatra.android.core.send.SendWorker", ((Provider) sendWorker_AssistedFactoryProvider));
    }

    LaunchPlanner launchPlanner() {
      // A new LaunchPlanner per call, but its only caller is case 22, which DoubleCheck runs once,
      // so one planner exists per root and shares the registry, package facts and prefs given to
      // TargetLauncherImpl.
      return new LaunchPlanner(targetRegistryProvider.get(), androidPackageFactsProvider.get(), launchPrefsProvider.get());
    }

    UserDataLocations captureData() {
      // Each of these four methods asks its module for a UserDataLocations built from the
      // application Context, producing a new object on every call.
      return CaptureModule_CaptureDataFactory.captureData(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    UserDataLocations creationData() {
      return CreationModule_Companion_CreationDataFactory.creationData(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    UserDataLocations queueData() {
      return QueueModule_QueueDataFactory.queueData(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    UserDataLocations shareData() {
      return ShareModule_ShareDataFactory.shareData(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    Set<UserDataLocations> setOfUserDataLocations() {
      // Five locations, four from the application Context and one from the targets module, which
      // needs no Context. ImmutableSet.of drops elements that are equal and throws
      // NullPointerException on a null element. The set is built only when LocalWipe is created,
      // which happens once per root.
      return ImmutableSet.<UserDataLocations>of(captureData(), creationData(), queueData(), shareData(), TargetsModule_Companion_TargetsDataFactory.targetsData());
    }

    PendingReadDao pendingReadDao() {
      // Unmemoized like the other DAO accessors; its only caller is ChainViewModel.
      return DatabaseModule_PendingReadDaoFactory.pendingReadDao(databaseProvider.get());
    }

    /**
     * One class serves all 37 root bindings, choosing the construction by id; the unchecked cast
     * to T is correct only while each id matches the type of the field it was assigned to.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // app.callatra.android.core.push.InboxPollWorker_AssistedFactory 
          // Returns a factory, not a worker. Each create() builds a new InboxPollWorker from the
          // Context and WorkerParameters that WorkManager supplies, and reads InboxReader,
          // Notifier and InboxSync at that moment, so the first worker run can be what triggers
          // their creation.
          return (T) new InboxPollWorker_AssistedFactory() {
            @Override
            public InboxPollWorker create(Context appContext, WorkerParameters params) {
              return new InboxPollWorker(appContext,params, singletonCImpl.inboxReaderProvider.get(), singletonCImpl.notifierProvider.get(), singletonCImpl.inboxSyncProvider.get());
            }
          };

          case 1: // app.callatra.android.core.push.InboxReader 
          // InboxReader shares Backend, Prefs, CacheStore and ForegroundChainTracker with the rest
          // of the graph, and creating it may first create the database through CacheStore.
          return (T) new InboxReader(singletonCImpl.backendProvider.get(), singletonCImpl.prefsProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.foregroundChainTrackerProvider.get());

          case 2: // app.callatra.android.core.data.Backend 
          return (T) new Backend(singletonCImpl.supabaseFactoryProvider.get(), singletonCImpl.jsonProvider.get(), singletonCImpl.mcConfigProvider.get(), singletonCImpl.appEventsProvider.get());

          case 3: // app.callatra.android.core.data.supabase.SupabaseFactory 
          // SupabaseFactory is built by the module from McConfig alone; Backend is its only
          // consumer here.
          return (T) SupabaseModule_SupabaseFactoryFactory.supabaseFactory(singletonCImpl.mcConfigProvider.get());

          case 4: // app.callatra.android.core.config.McConfig 
          // McConfig has no dependencies, so it is a safe first binding for Backend,
          // SupabaseFactory, PushConfig, RemoteMediaResolver and others to pull.
          return (T) AppModule_McConfigFactory.mcConfig();

          case 5: // kotlinx.serialization.json.Json 
          return (T) AppModule_JsonFactory.json();

          case 6: // app.callatra.android.core.data.error.AppEvents 
          return (T) new AppEvents();

          case 7: // app.callatra.android.core.data.local.Prefs 
          return (T) new Prefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // app.callatra.android.core.data.local.CacheStore 
          // CacheStore wraps a DAO from the database; calling cacheDao() here triggers the
          // McDatabase binding (case 9) the first time any cache is needed.
          return (T) new CacheStore(singletonCImpl.cacheDao(), singletonCImpl.jsonProvider.get());

          case 9: // app.callatra.android.core.data.local.McDatabase 
          // The database is built from the application Context and, thanks to DoubleCheck, exists
          // once per root; every DAO accessor and LocalWipe use this instance.
          return (T) DatabaseModule_DatabaseFactory.database(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // app.callatra.android.core.push.ForegroundChainTracker 
          return (T) new ForegroundChainTracker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // app.callatra.android.core.push.Notifier 
          return (T) new Notifier(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // app.callatra.android.core.push.InboxSync 
          // InboxSync depends on Backend, RealtimeHub, InboxReader and InboxPollScheduler, so its
          // first creation can fan out into Backend, the database, Prefs and PushConfig before it
          // returns.
          return (T) new InboxSync(singletonCImpl.backendProvider.get(), singletonCImpl.realtimeHubProvider.get(), singletonCImpl.inboxReaderProvider.get(), singletonCImpl.inboxPollSchedulerProvider.get());

          case 13: // app.callatra.android.core.data.realtime.RealtimeHub 
          return (T) new RealtimeHub(singletonCImpl.backendProvider.get());

          case 14: // app.callatra.android.core.push.InboxPollScheduler 
          // PollingConfigModule is called afresh here, but since this case runs once per root, one
          // polling config is built for the scheduler's lifetime.
          return (T) new InboxPollScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), PollingConfigModule_PollingConfigFactory.pollingConfig(), singletonCImpl.pushConfigProvider.get());

          case 15: // app.callatra.android.core.push.PushConfig 
          // PushConfig combines McConfig and Prefs and is shared by InboxPollScheduler,
          // FirebaseBootstrap and SettingsViewModel.
          return (T) new PushConfig(singletonCImpl.mcConfigProvider.get(), singletonCImpl.prefsProvider.get());

          case 16: // app.callatra.android.core.send.SendWorker_AssistedFactory 
          // As with case 0, each create() gives a new SendWorker and fetches its dependencies on
          // demand; outboxDao() is called anew per worker on the shared database.
          return (T) new SendWorker_AssistedFactory() {
            @Override
            public SendWorker create(Context appContext, WorkerParameters params) {
              return new SendWorker(appContext,params, singletonCImpl.outboxDao(), singletonCImpl.backendProvider.get(), singletonCImpl.jsonProvider.get(), singletonCImpl.mcConfigProvider.get(), singletonCImpl.inMemoryDraftStoreProvider.get(), singletonCImpl.sharingShortcutsProvider.get(), singletonCImpl.cacheStoreProvider.get(), singletonCImpl.inboxSyncProvider.get());
            }
          };

          case 17: // app.callatra.android.core.draft.InMemoryDraftStore 
          return (T) new InMemoryDraftStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // app.callatra.android.core.send.SharingShortcuts 
          // SharingShortcuts uses the application Context and Backend; the same object goes to
          // SendWorker, LocalWipe and the chain ViewModels.
          return (T) new SharingShortcuts(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.backendProvider.get());

          case 19: // app.callatra.android.core.send.OutboxMaintenance 
          return (T) new OutboxMaintenance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.outboxDao());

          case 20: // app.callatra.android.core.media.MediaCache 
          return (T) new MediaCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // app.callatra.android.core.ui.player.RemoteMediaResolver 
          return (T) new RemoteMediaResolver(singletonCImpl.mcConfigProvider.get());

          case 22: // app.callatra.android.targets.TargetLauncherImpl 
          // TargetLauncherImpl receives the planner from launchPlanner() plus the same
          // AndroidPackageFacts and LaunchPrefs that planner holds, and a new CustomTabsOpener
          // that no other binding receives.
          return (T) new TargetLauncherImpl(singletonCImpl.launchPlanner(), singletonCImpl.androidPackageFactsProvider.get(), singletonCImpl.launchPrefsProvider.get(), new CustomTabsOpener());

          case 23: // app.callatra.android.targets.TargetRegistry 
          // TargetRegistry comes from the targets module using the application Context;
          // AttributionPresenter and LaunchPlanner both read this one instance.
          return (T) TargetsModule_Companion_TargetRegistryFactory.targetRegistry(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 24: // app.callatra.android.targets.AndroidPackageFacts 
          return (T) new AndroidPackageFacts(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // app.callatra.android.targets.LaunchPrefs 
          return (T) new LaunchPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 26: // app.callatra.android.core.nav.Navigator 
          return (T) new Navigator(singletonCImpl.backendProvider.get());

          case 27: // app.callatra.android.core.nav.PendingShareStore 
          // PendingShareStore takes no dependencies; its single instance is both injected into
          // MainActivity and returned by pendingShares().
          return (T) new PendingShareStore();

          case 28: // app.callatra.android.core.nav.PendingAuthStore 
          // PendingAuthStore is built from the application Context and shared by MainActivity,
          // AppViewModel and AuthViewModel.
          return (T) new PendingAuthStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 29: // app.callatra.android.core.data.repo.AccountManager 
          // AccountManager's first creation also builds LocalWipe, PushTokenRegistrar and
          // FirebaseBootstrap; it gets its own outboxDao() on the shared database.
          return (T) new AccountManager(singletonCImpl.backendProvider.get(), singletonCImpl.localWipeProvider.get(), singletonCImpl.realtimeHubProvider.get(), singletonCImpl.pushTokenRegistrarProvider.get(), singletonCImpl.firebaseBootstrapProvider.get(), singletonCImpl.outboxDao(), singletonCImpl.appEventsProvider.get());

          case 30: // app.callatra.android.core.data.repo.LocalWipe 
          // LocalWipe receives the database itself and the memoized media, shortcut and notifier
          // objects, plus a freshly built set of UserDataLocations, taking that set's contents as
          // they are when LocalWipe is first created.
          return (T) new LocalWipe(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.databaseProvider.get(), singletonCImpl.prefsProvider.get(), singletonCImpl.mediaCacheProvider.get(), singletonCImpl.mediaUrlRepositoryProvider.get(), singletonCImpl.sharingShortcutsProvider.get(), singletonCImpl.notifierProvider.get(), singletonCImpl.setOfUserDataLocations());

          case 31: // app.callatra.android.core.data.repo.MediaUrlRepository 
          // MediaUrlRepository depends only on Backend and is shared by most ViewModels and by
          // LocalWipe.
          return (T) new MediaUrlRepository(singletonCImpl.backendProvider.get());

          case 32: // app.callatra.android.core.push.PushTokenRegistrar 
          return (T) new PushTokenRegistrar(singletonCImpl.backendProvider.get(), singletonCImpl.prefsProvider.get());

          case 33: // app.callatra.android.core.push.FirebaseBootstrap 
          // FirebaseBootstrap shares the PushTokenRegistrar that AccountManager and
          // McMessagingService also receive, along with McConfig and PushConfig.
          return (T) new FirebaseBootstrap(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.mcConfigProvider.get(), singletonCImpl.pushConfigProvider.get(), singletonCImpl.pushTokenRegistrarProvider.get());

          case 34: // app.callatra.android.core.send.DefaultPostSender 
          // DefaultPostSender receives the same InMemoryDraftStore and Json objects that
          // SendWorker uses, plus its own outboxDao() on the shared database.
          return (T) new DefaultPostSender(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.outboxDao(), singletonCImpl.inMemoryDraftStoreProvider.get(), singletonCImpl.jsonProvider.get(), singletonCImpl.backendProvider.get());

          case 35: // app.callatra.android.targets.AttributionPresenter 
          // AttributionPresenter shares the TargetRegistry and AndroidPackageFacts instances held
          // by TargetLauncherImpl and its planner.
          return (T) new AttributionPresenter(singletonCImpl.targetRegistryProvider.get(), singletonCImpl.androidPackageFactsProvider.get());

          case 36: // app.callatra.android.core.data.realtime.Connectivity 
          return (T) new Connectivity(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only for an id outside 0 to 36, which would mean a provider was assigned an id
          // with no case.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
