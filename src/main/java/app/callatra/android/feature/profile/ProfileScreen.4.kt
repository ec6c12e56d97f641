package app.callatra.android.feature.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController

import app.callatra.android.core.nav.LocalAppViewModel
import app.callatra.android.core.ui.components.ErrorState
import app.callatra.android.core.ui.components.FormColumn
import app.callatra.android.core.ui.components.FullScreenLoading
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.StickerButton

/** Screen for editing the signed-in user's display name, username and avatar. */
@Composable
fun EditProfileScreen(nav: NavController, vm: EditProfileViewModel = hiltViewModel()) {
    val app = LocalAppViewModel.current
    val me by vm.me.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val avatarBusy by vm.avatarBusy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val usernameError by vm.usernameError.collectAsStateWithLifecycle()
    val status by vm.usernames.status.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // A null uri means the picker was dismissed without a choice, so the avatar is left unchanged.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            vm.setAvatar(uri)
        }
    }

    // Keyed on Unit so each collector starts once and is not restarted by recomposition.
    LaunchedEffect(Unit) {
        vm.messages.collect { snackbar.showSnackbar(it) }
    }
    // A successful save hands the fresh profile to the shared app session.
    LaunchedEffect(Unit) {
        vm.saved.collect { app.setMe(it) }
    }
    LaunchedEffect(Unit) {
        vm.done.collect { nav.popBackStack() }
    }

    Box(Modifier.fillMaxSize()) {
        // imePadding keeps the Save bar above the keyboard.
        Column(Modifier.fillMaxSize().imePadding()) {
            McTopBar("Edit profile", onBack = { nav.popBackStack() })
            // Copied into a local because me is a delegated property, which Kotlin cannot
            // smart-cast to non-null.
            val current = me
            when {
                // The error view replaces the form only while no profile has loaded; once one has,
                // an error leaves the form on screen.
                current == null && error != null -> ErrorState(error!!, null)
                current == null -> FullScreenLoading()
                else -> {
                    // Seeded from the loaded profile only on first composition; later emissions of
                    // me do not overwrite the user's edits, and the text survives rotation and
                    // process recreation.
                    var displayName by rememberSaveable { mutableStateOf(current.profile.displayName) }
                    var username by rememberSaveable { mutableStateOf(current.profile.username) }
                    // weight(1f) lets the form scroll in the remaining space so the Save bar stays
                    // at the bottom.
                    Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                        FormColumn {
                            EditProfileForm(
                                me = current,
                                vm = vm,
                                displayName = displayName,
                                onDisplayNameChange = { displayName = it },
                                username = username,
                                onUsernameChange = { username = it },
                                picker = picker,
                                avatarBusy = avatarBusy,
                                usernameStatus = status,
                                usernameError = usernameError,
                            )
                        }
                    }
                    Box(Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp)) {
                        StickerButton(
                            "Save",
                            onClick = { vm.save(displayName, username) },
                            modifier = Modifier.fillMaxWidth().testTag("save"),
                            loading = busy,
                        )
                    }
                }
            }
        }
        // The 80dp bottom padding keeps snackbars above the pinned Save bar.
        SnackbarHost(
            snackbar,
            Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 80.dp),
        )
    }
}
