/*
 * Declares the app's Dagger component tree, from the application-wide root down to views inside
 * fragments, along with the modules and entry points each level carries. Children are wired by
 * small builder modules: each one's subcomponents attribute names the child, and its @Binds
 * exposes the child's Builder under the Hilt library builder type that the Hilt component managers
 * request. A child can use any binding of its ancestors. The root must therefore exist before any
 * retained-activity or service component, and a fragment component can only be built from inside
 * an activity component.
 */
package app.callatra.android;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import app.callatra.android.capture.CaptureModule;
import app.callatra.android.core.config.ClockModule;
import app.callatra.android.core.config.PollingConfigModule;
import app.callatra.android.core.data.local.DatabaseModule;
import app.callatra.android.core.di.AppModule;
import app.callatra.android.core.di.DataModule;
import app.callatra.android.core.di.MediaModule;
import app.callatra.android.core.di.SupabaseModule;
import app.callatra.android.core.nav.AppViewModel_HiltModules;
import app.callatra.android.core.push.InboxPollWorker_HiltModule;
import app.callatra.android.core.push.McMessagingService_GeneratedInjector;
import app.callatra.android.core.send.SendWorker_HiltModule;
import app.callatra.android.core.send.TargetPickerViewModel_HiltModules;
import app.callatra.android.creation.CreationModule;
import app.callatra.android.feature.auth.AuthViewModel_HiltModules;
import app.callatra.android.feature.auth.ResetPasswordViewModel_HiltModules;
import app.callatra.android.creation.SendToEntryPoint;
import app.callatra.android.feature.chain.ChainEntryPoint;
import app.callatra.android.feature.chain.ChainInfoViewModel_HiltModules;
import app.callatra.android.feature.chain.ChainViewModel_HiltModules;
import app.callatra.android.feature.friends.FriendsViewModel_HiltModules;
import app.callatra.android.feature.home.CreateChainViewModel_HiltModules;
import app.callatra.android.feature.home.HomeViewModel_HiltModules;
import app.callatra.android.feature.profile.EditProfileViewModel_HiltModules;
import app.callatra.android.feature.profile.ProfileViewModel_HiltModules;
import app.callatra.android.feature.settings.BlockedUsersViewModel_HiltModules;
import app.callatra.android.feature.settings.DebugViewModel_HiltModules;
import app.callatra.android.feature.settings.DeleteAccountViewModel_HiltModules;
import app.callatra.android.feature.settings.ReportViewModel_HiltModules;
import app.callatra.android.feature.settings.SettingsViewModel_HiltModules;
import app.callatra.android.queue.QueueModule;
import app.callatra.android.share.ShareModule;
import app.callatra.android.share.ShareReceiverActivity;
import app.callatra.android.targets.TargetsModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class McApp_HiltComponents {
  /**
   * Private so the holder is never instantiated; every member is a static nested type.
   */
  private McApp_HiltComponents() {
  }

  /**
   * Installed in SingletonC, which makes ActivityRetainedC a direct child of the root that sees
   * every application-scoped binding.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract static class ActivityRetainedCBuilderModule {
    /**
     * Lets the retained-component manager ask for the generic ActivityRetainedComponentBuilder and
     * receive this Builder. Without it the child would be declared but could not be created
     * through the Hilt builder type.
     */
    @Binds
    abstract ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each activity component sits below the retained one and can
   * reach bindings that survive configuration changes.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  abstract static class ActivityCBuilderModule {
    /**
     * Same mapping as the other builder modules, here for the type the activity component manager
     * requests.
     */
    @Binds
    abstract ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in the root, so services get application-scoped bindings directly, with no activity
   * level in between.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  abstract static class ServiceCBuilderModule {
    @Binds
    abstract ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC beside ActivityCBuilderModule. View-model components are
   * therefore siblings of activity components and cannot see activity- or fragment-level bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  abstract static class ViewModelCBuilderModule {
    @Binds
    abstract ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so a view built here has its activity's bindings but none from a
   * fragment.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  abstract static class ViewCBuilderModule {
    @Binds
    abstract ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, making each fragment component a child of its activity component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  abstract static class FragmentCBuilderModule {
    @Binds
    abstract FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only in FragmentC, so a view-with-fragment component always has a fragment component
   * as its parent.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract static class ViewWithFragmentCBuilderModule {
    @Binds
    abstract ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Root component: every module listed here contributes application-scoped bindings, including
   * the database, queue, capture, polling and worker modules. Work and poll workers therefore draw
   * on the same graph as the rest of the app. Carrying both the jakarta and javax Singleton
   * annotations lets bindings scoped with either one live here. The implemented interfaces expose
   * the application injector and entry-point accessors on this object. Share, send-to and chain
   * code use these to obtain dependencies outside constructor injection.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          CaptureModule.class,
          ClockModule.class,
          CreationModule.class,
          DataModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          InboxPollWorker_HiltModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          MediaModule.class,
          PollingConfigModule.class,
          QueueModule.class,
          SendWorker_HiltModule.class,
          ShareModule.class,
          SupabaseModule.class,
          TargetsModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements McApp_GeneratedInjector,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint, ChainEntryPoint,
      McAppBase.AppEntryPoint, ShareReceiverActivity.ShareEntryPoint, SendToEntryPoint,
      SingletonComponent, GeneratedComponent {
  }

  /**
   * Holds the binding half of each view model: the BindsModule entries supply the providers that
   * HiltViewModelFactory looks up by key. The matching KeyModule entries sit in ActivityRetainedC,
   * and both lists name the same sixteen view models. Keep the two lists in step when adding or
   * removing a view model.
   */
  @Subcomponent(
      modules = {
          AppViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          BlockedUsersViewModel_HiltModules.BindsModule.class,
          ChainInfoViewModel_HiltModules.BindsModule.class,
          ChainViewModel_HiltModules.BindsModule.class,
          CreateChainViewModel_HiltModules.BindsModule.class,
          DebugViewModel_HiltModules.BindsModule.class,
          DeleteAccountViewModel_HiltModules.BindsModule.class,
          EditProfileViewModel_HiltModules.BindsModule.class,
          FriendsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          ReportViewModel_HiltModules.BindsModule.class,
          ResetPasswordViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          TargetPickerViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Builder the view-model factory uses to create one ViewModelC per created view model, so
    // scoped bindings here live exactly as long as that view model.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity level: injects MainActivity and supplies the default view-model factories. Through
   * the entry-point interfaces implemented here, the Hilt managers obtain the fragment and view
   * builders installed by the two builder modules.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Requested by the activity component manager through the retained component's entry point, so
    // an activity component is only ever built from an existing ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Outlives activity recreation. It carries the view-model keys, the saved-state and
   * retained-lifecycle modules, and the builders for both ActivityC and ViewModelC. Anything
   * placed here is shared by successive instances of the same activity and by the view models
   * created under it.
   */
  @Subcomponent(
      modules = {
          AppViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          BlockedUsersViewModel_HiltModules.KeyModule.class,
          ChainInfoViewModel_HiltModules.KeyModule.class,
          ChainViewModel_HiltModules.KeyModule.class,
          CreateChainViewModel_HiltModules.KeyModule.class,
          DebugViewModel_HiltModules.KeyModule.class,
          DeleteAccountViewModel_HiltModules.KeyModule.class,
          EditProfileViewModel_HiltModules.KeyModule.class,
          FriendsViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          ReportViewModel_HiltModules.KeyModule.class,
          ResetPasswordViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          TargetPickerViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Obtained from the root through the retained-component builder entry point that SingletonC
    // implements.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Has no modules of its own; it only injects the messaging service, using bindings inherited
   * from the root.
   */
  @Subcomponent
  public abstract static class ServiceC implements McMessagingService_GeneratedInjector, ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * No modules; a view attached directly to an activity gets activity-level bindings only.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Fragment level: supplies the fragment's default view-model factories and exposes the builder
   * for ViewWithFragmentC, used for views inflated under the fragment.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf of the tree, with no modules and no children; it sees fragment, activity, retained and
   * root bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
