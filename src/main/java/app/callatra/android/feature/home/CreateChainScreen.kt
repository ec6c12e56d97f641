/*
 * Collects a new chain's name, who can watch, who can reply and its members as local saveable
 * state, and passes them to the view model only when Create chain is tapped. The view model
 * supplies the friend list, busy flag, general error and title error, and the screen reads those
 * four flows. Leaving the screen is driven by the view model's created flow, not by the button, so
 * a failed create keeps the user on the form with its error shown. Each keystroke in the name
 * clears the title error, so that error only comes back from the next create attempt.
 */
package app.callatra.android.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.callatra.android.core.config.Limits
import app.callatra.android.core.nav.ChainRoute
import app.callatra.android.core.nav.CreateChainRoute
import app.callatra.android.core.ui.components.Avatar
import app.callatra.android.core.ui.components.CheckRow
import app.callatra.android.core.ui.components.LoadingSticker
import app.callatra.android.core.ui.components.McTextField
import app.callatra.android.core.ui.components.McTopBar
import app.callatra.android.core.ui.components.SectionHeader
import app.callatra.android.core.ui.components.StickerButton
import app.callatra.android.core.ui.components.StickerChip
import app.callatra.android.core.ui.theme.McColors

/**
 * Start a chain: name it, choose who can watch and who can reply, and pick members from friends.
 * The new chain opens in place of this screen.
 */
@Composable
fun CreateChainScreen(nav: NavController, vm: CreateChainViewModel = hiltViewModel()) {
    // Null means friends are still loading and shows a spinner below; an empty list is a finished
    // load, including a failed fetch with nothing cached.
    val friends by vm.friends.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val titleError by vm.titleError.collectAsStateWithLifecycle()
    // The form values live here rather than in the view model, and rememberSaveable keeps them
    // across configuration changes until vm.create reads them.
    var title by rememberSaveable { mutableStateOf("") }
    // Starts as "private", so the reply choice is hidden until the user picks the link option.
    var visibility by rememberSaveable { mutableStateOf("private") }
    // Keeps its value while hidden; the view model only sends it when visibility is "link".
    var replyPolicy by rememberSaveable { mutableStateOf("anyone") }
    // Holds friend ids in tap order; each toggle assigns a new list, which is what makes Compose
    // recompose the checkboxes.
    var picked by rememberSaveable { mutableStateOf(listOf<String>()) }

    // The create screen leaves the back stack, so back from the new chain returns to Home.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so one collector runs for as long as this screen is composed, and each
        // emitted slug causes exactly one navigation.
        vm.created.collect { slug ->
            nav.navigate(ChainRoute(slug)) { popUpTo<CreateChainRoute> { inclusive = true } }
        }
    }

    Column(Modifier.fillMaxSize()) {
        // Back simply pops the screen; nothing typed or picked is kept.
        McTopBar("New chain", onBack = { nav.popBackStack() })
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            item {
                Column(
                    Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // maxLength caps what can be typed at titleMax, while the view model still
                    // checks the trimmed length and blank names on create.
                    McTextField(
                        value = title,
                        onValueChange = { title = it; vm.clearTitleError() },
                        label = "Name",
                        modifier = Modifier.fillMaxWidth().testTag("chain-title"),
                        error = titleError,
                        maxLength = Limits.DEFAULT.titleMax,
                    )
                    Text("Who can watch", style = MaterialTheme.typography.bodyLarge)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The strings "link" and "private" are sent to the backend as they are, so
                        // the chips and the view model's "link" check must use the same values.
                        StickerChip(
                            label = "Anyone with the link",
                            selected = visibility == "link",
                            onClick = { visibility = "link" },
                            modifier = Modifier.testTag("visibility-link"),
                            icon = Icons.Rounded.Link,
                        )
                        StickerChip(
                            label = "Only members",
                            selected = visibility == "private",
                            onClick = { visibility = "private" },
                            modifier = Modifier.testTag("visibility-private"),
                            icon = Icons.Rounded.Lock,
                        )
                    }
                    // Only a link chain lets outsiders in, so only it asks who may reply.
                    if (visibility == "link") {
                        Text("Who can reply", style = MaterialTheme.typography.bodyLarge)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            StickerChip(
                                label = "Anyone",
                                selected = replyPolicy == "anyone",
                                onClick = { replyPolicy = "anyone" },
                                modifier = Modifier.testTag("reply-anyone"),
                            )
                            StickerChip(
                                label = "Only members",
                                selected = replyPolicy == "members",
                                onClick = { replyPolicy = "members" },
                                modifier = Modifier.testTag("reply-members"),
                            )
                        }
                    }
                }
            }
            item { SectionHeader("Members") }
            // Copying the delegated state into a local val lets the null check smart-cast, so the
            // later branches can use list as non-null.
            val list = friends
            when {
                list == null -> item { LoadingSticker() }
                list.isEmpty() -> item {
                    Text(
                        "Add friends to bring them in. You can share the link later too.",
                        Modifier.padding(horizontal = 20.dp),
                        color = McColors.muted,
                    )
                }
                else -> items(list, key = { it.id }) { p ->
                    CheckRow(
                        checked = p.id in picked,
                        onCheckedChange = { on -> picked = if (on) picked + p.id else picked - p.id },
                        modifier = Modifier.padding(horizontal = 20.dp).testTag("member:${p.username}"),
                    ) {
                        Avatar(vm.avatar(p.avatarPath), p.username, size = 36.dp)
                        Spacer(Modifier.width(10.dp))
                        // A blank display name falls back to the username, the same rule the
                        // blocked users screen uses.
                        Text(p.displayName.ifBlank { p.username }, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
        }
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Shows the message from the last failed create; the view model clears it when a new
            // attempt starts.
            error?.let { Text(it, color = McColors.tomato, modifier = Modifier.testTag("create-error")) }
            // loading follows busy, and the view model also ignores taps while busy, so a double
            // tap cannot create two chains.
            StickerButton(
                text = "Create chain",
                onClick = { vm.create(title, visibility, replyPolicy, picked) },
                modifier = Modifier.fillMaxWidth().testTag("create-chain"),
                loading = busy,
                fullWidth = true,
            )
        }
    }
}
