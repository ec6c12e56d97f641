/*
 * Picks the top-level screen from the app view model's gate and password-recovery flags, and
 * exposes that view model and the navigator to everything below through composition locals. Two
 * gates get their own navigation graph: the signed-out graph and the ready graph each build a
 * NavHost and pull routes queued on the Navigator. Each graph consumes a route with take() or
 * takeAfterAuth() before navigating to it. The ready graph also draws a push banner over its
 * NavHost. The banner is fed by the view model's banner stream, hides itself after four seconds
 * and opens the route parsed from its link when tapped.
 */
package app.callatra.android.core.nav

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.callatra.android.core.config.McConfig
import app.callatra.android.core.push.InAppBanner
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.FullScreenLoading
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerSecondaryButton
import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import app.callatra.android.core.ui.theme.McTheme
import app.callatra.android.core.ui.theme.sticker
import app.callatra.android.feature.auth.OnboardingScreen
import app.callatra.android.feature.auth.ResetPasswordScreen
import kotlinx.coroutines.delay

/** The app-wide [AppViewModel], provided by [AppRoot]. */
val LocalAppViewModel: ProvidableCompositionLocal<AppViewModel?> =
  staticCompositionLocalOf<AppViewModel?> { null }

/**
 * The app-wide [Navigator], provided by [AppRoot] next to the view model; any read outside that
 * provider gets the null default, so readers must handle null.
 */
val LocalNavigator: ProvidableCompositionLocal<Navigator?> =
  staticCompositionLocalOf<Navigator?> { null }

/**
 * Renders the root screen for the current [Gate].
 */
@Composable
fun AppRoot(
  navigator: Navigator,
  vm: AppViewModel = hiltViewModel(),
) {
  McTheme {
    Surface(
      modifier = Modifier.fillMaxSize(),
      color = McColors.ink,
      contentColor = McColors.paper,
    ) {
      // Both flags are collected with the lifecycle, so collection pauses while the UI is below
      // the started state and resumes with the latest value.
      val gate by vm.gate.collectAsStateWithLifecycle()
      val recovery by vm.recovery.collectAsStateWithLifecycle()

      // These are static locals, so changing either value invalidates the whole subtree instead of
      // only the readers; both are expected to stay fixed for the life of this root.
      CompositionLocalProvider(
        LocalAppViewModel provides vm,
        LocalNavigator provides navigator,
      ) {
        // Copying the delegated state into `g` lets the branches smart-cast to Gate.Error and
        // Gate.Onboarding and read their fields; a delegated property cannot be smart-cast.
        when (val g = gate) {
          Gate.Loading -> FullScreenLoading()
          // The config is passed so the screen can choose between a local setup hint and an update
          // request.
          Gate.Unconfigured -> BackendNotConfiguredScreen(vm.backend.config)
          is Gate.Error -> Box(
            modifier = Modifier
              .fillMaxSize()
              .safeDrawingPadding(),
            contentAlignment = Alignment.Center,
          ) {
            // Retry only asks the view model to try again; this screen stays until the gate leaves
            // the error state.
            ErrorState(
              message = g.message,
              onRetry = { vm.retry() },
              title = "Couldn't load your account",
            )
          }
          Gate.SignedOut -> {
            // `key` gives the signed-out subtree its own identity, so it is
            // rebuilt rather than reused when the gate changes.
            key("signed-out") { SignedOutRoot(navigator) }
          }
          is Gate.Onboarding -> {
            // While a password recovery is pending, show the reset screen
            // instead of the first-run wizard.
            if (recovery) {
              // Clearing recovery drops back to whichever screen the current gate would show, here
              // the onboarding wizard.
              ResetPasswordScreen(onDone = vm::finishRecovery)
            } else {
              OnboardingScreen(vm = vm, me = g.me)
            }
          }
          is Gate.Banned -> BannedScreen(vm = vm)
          is Gate.Ready -> {
            if (recovery) {
              // While this screen is up, ReadyRoot is not composed, so queued routes stay on the
              // Navigator and are taken only after recovery is cleared.
              ResetPasswordScreen(onDone = vm::finishRecovery)
            } else {
              // `key` gives the ready tree its own NavHost and back stack.
              key("ready") { ReadyRoot(navigator, vm) }
            }
          }
        }
      }
    }
  }
}

/**
 * The [Gate.SignedOut] graph. A pending route is taken and shown only when
 * it can be reached without signing in.
 */
@Composable
private fun SignedOutRoot(navigator: Navigator) {
  // The controller lives inside the keyed subtree, so a fresh back stack is made each time the
  // signed-out gate returns.
  val nav = rememberNavController()
  val pending by navigator.pending.collectAsStateWithLifecycle()
  // The effect restarts whenever the pending value changes. A route that needs sign-in is left
  // untouched on the Navigator so ReadyRoot can take it after sign-in; only anonymous routes are
  // consumed here.
  LaunchedEffect(pending) {
    val route = pending ?: return@LaunchedEffect
    if (!Navigator.isAnonymous(route)) return@LaunchedEffect
    // The route is taken before navigating so the same value is not handled again when the pending
    // flow clears and the effect re-runs.
    navigator.take()
    nav.navigate(route)
  }
  AppNavHost(
    nav = nav,
    modifier = Modifier
      .fillMaxSize()
      .background(McColors.ink),
    startDestination = AuthRoute,
  )
}

/**
 * The [Gate.Ready] graph, scoped to its own NavHost lifetime. The effects are
 * keyed to the route they consume, so they re-fire whenever a new route
 * arrives.
 */
@Composable
private fun ReadyRoot(
  navigator: Navigator,
  vm: AppViewModel,
) {
  // Like the signed-out graph, this controller is tied to the keyed "ready" subtree and starts
  // again from HomeRoute whenever that subtree is rebuilt.
  val nav = rememberNavController()
  val pending by navigator.pending.collectAsStateWithLifecycle()
  val afterAuth by navigator.afterAuth.collectAsStateWithLifecycle()

  // Every pending route is consumed here, including AuthRoute, which is dropped. Example: a queued
  // AuthRoute is taken and ignored, while a queued route that needs sign-in, left over from the
  // signed-out gate, is taken and opened.
  LaunchedEffect(pending) {
    val route = pending ?: return@LaunchedEffect
    navigator.take()
    if (route is AuthRoute) return@LaunchedEffect // already signed in: stay put
    nav.navigate(route)
  }

  // Routes queued to run after authentication use their own channel. The route is cleared with
  // takeAfterAuth before the navigation, so it opens once.
  LaunchedEffect(afterAuth) {
    val route = afterAuth ?: return@LaunchedEffect
    navigator.takeAfterAuth()
    nav.navigate(route)
  }

  // The Box stacks its children, so the banner host, composed after the NavHost, is drawn on top
  // of every destination.
  Box(
    modifier = Modifier.fillMaxSize(),
    contentAlignment = Alignment.TopStart,
  ) {
    AppNavHost(
      nav = nav,
      modifier = Modifier
        .fillMaxSize()
        .background(McColors.ink),
      startDestination = HomeRoute,
    )
    // In-app push banner overlay.
    InAppBannerHost(vm = vm, nav = nav)
  }
}

/**
 * The foreground push banner. Listens to [AppViewModel.banners] and shows a
 * transient sticker banner at the top of the ready tree; tapping it parses
 * the push link and navigates. Auto-dismisses after a few seconds. Pure
 * overlay — it never replaces navigation or the gate.
 */
@Composable
private fun InAppBannerHost(
  vm: AppViewModel,
  nav: NavHostController,
) {
  // Banner state belongs to this host and is lost when the ready tree leaves composition.
  var banner by remember { mutableStateOf<InAppBanner?>(null) }
  // The last banner shown stays drawn while the exit slides it out.
  var shownBanner by remember { mutableStateOf<InAppBanner?>(null) }
  // Keyed on Unit, this collector starts once and runs for the host's lifetime; each new banner
  // replaces the one on screen.
  LaunchedEffect(Unit) {
    vm.banners.collect { banner = it; shownBanner = it }
  }
  // Auto-dismiss: restart the timer whenever a new banner becomes current.
  LaunchedEffect(banner) {
    // A new banner restarts this keyed effect and cancels the old delay. Example: banner A at 0 s
    // and banner B at 3 s keep B visible until about 7 s.
    if (banner != null) {
      delay(4_000)
      banner = null
    }
  }
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .statusBarsPadding()
      .padding(12.dp),
    contentAlignment = Alignment.TopStart,
  ) {
    // The enter and exit slides are offset by the banner's full height, so it moves in from and
    // out to just above its resting place.
    AnimatedVisibility(
      visible = banner != null,
      enter = slideInVertically { -it },
      exit = slideOutVertically { -it } +
        fadeOut(),
    ) {
      val current = banner ?: shownBanner ?: return@AnimatedVisibility
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .sticker(fill = McColors.inkHigh, shape = McShapes.md)
          .clickable {
            // The banner is hidden before parsing, so a tap always dismisses it, even when the
            // link yields no route.
            banner = null
            // Parsing uses the backend's app-link host, web base URL, build environment and debug
            // flag. Only a DeepLink.Open result navigates, and it does so directly on the ready
            // graph's controller.
            when (val link = DeepLinkParser.parse(
              uri = current.url,
              hosts = DeepLinkHosts(
                appLinkHost = vm.backend.config.appLinkHost,
                webBaseUrl = vm.backend.config.webBaseUrl,
              ),
              env = vm.backend.config.env,
              debug = vm.backend.config.debug,
            )) {
              is DeepLink.Open -> nav.navigate(link.route)
              else -> Unit
            }
          }
          .padding(14.dp)
          .testTag("in-app-banner"),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // The icon is decorative, so it has no content description and screen readers announce
        // only the banner text.
        Icon(
          imageVector = Icons.Rounded.NotificationsActive,
          contentDescription = null,
          tint = McColors.mustard,
        )
        Spacer(Modifier.width(12.dp))
        // The message is capped at two lines, with an ellipsis on overflow, to keep the overlay
        // short.
        Text(
          text = current.text,
          style = MaterialTheme.typography.bodyMedium,
          color = McColors.paper,
          maxLines = 2,
          overflow = TextOverflow.Ellipsis,
        )
      }
    }
  }
}

/**
 * Shown when this build has no backend configured; local builds get the
 * setup step, other builds are asked to update.
 */
@Composable
private fun BackendNotConfiguredScreen(config: McConfig) {
  Box(
    modifier = Modifier
      .fillMaxSize()
      .safeDrawingPadding()
      .padding(24.dp),
    contentAlignment = Alignment.Center,
  ) {
    Column(
      verticalArrangement = Arrangement.spacedBy(12.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Text("CALLATRA", style = MaterialTheme.typography.displayLarge, color = McColors.mustard)
      Text(
        "This build isn't connected to a server.",
        style = MaterialTheme.typography.titleLarge,
        textAlign = TextAlign.Center,
      )
      // `isLocal` picks the message: local builds are told how to sync their environment, and
      // every other build is asked to update.
      Text(
        if (config.isLocal) {
          "Run pnpm env:sync, then rebuild the app."
        } else {
          "Please update the app."
        },
        style = MaterialTheme.typography.bodyLarge,
        color = McColors.muted,
        textAlign = TextAlign.Center,
      )
    }
  }
}

/**
 * Screen for a [Gate.Banned] account. Shows the support contact when one is
 * configured and offers sign-out plus a "Check again" retry.
 */
@Composable
private fun BannedScreen(vm: AppViewModel) {
  // Busy only switches the sign-out button into its loading state; the retry button stays enabled.
  val busy by vm.busy.collectAsStateWithLifecycle()
  Box(
    modifier = Modifier
      .fillMaxSize()
      .safeDrawingPadding()
      .padding(24.dp),
    contentAlignment = Alignment.Center,
  ) {
    Column(
      verticalArrangement = Arrangement.spacedBy(14.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Box(
        modifier = Modifier
          .size(80.dp)
          .sticker(fill = McColors.tomato, shape = McShapes.lg),
        contentAlignment = Alignment.Center,
      ) {
        Icon(
          imageVector = Icons.Rounded.Block,
          contentDescription = null,
          modifier = Modifier.size(40.dp),
          tint = McColors.outline,
        )
      }
      Text(
        "ACCOUNT SUSPENDED",
        style = MaterialTheme.typography.headlineLarge,
        textAlign = TextAlign.Center,
      )
      Text(
        "Your account broke the community rules, so you can't post or chat right now. If you think this is a mistake, contact support.",
        style = MaterialTheme.typography.bodyLarge,
        color = McColors.muted,
        textAlign = TextAlign.Center,
      )
      // Support contact text appears only when the configured address is not blank.
      vm.backend.config.supportEmail.takeIf { it.isNotBlank() }?.let {
        Text(
          it,
          style = MaterialTheme.typography.titleMedium,
          color = McColors.mustard,
        )
      }
      StickerSecondaryButton(
        text = "Sign out",
        onClick = { vm.signOut() },
        modifier = Modifier.testTag("sign-out"),
        loading = busy,
      )
      // This calls the same view-model retry as the error screen, and the banned screen stays
      // until the gate changes.
      StickerButton(
        text = "Check again",
        onClick = { vm.retry() },
        fullWidth = true,
      )
    }
  }
}
