/*
 * Draws a post's queue as a card with a title, an optional note, an item count, a Play Queue
 * button and a Reply button. Post.queue may be null, and every field read from it has a fallback.
 * Both clicks go straight to the callbacks the caller passes in.
 */
package app.callatra.android.queue.card

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import app.callatra.android.core.data.dto.Post

/** Queue card: title, optional note, item count, and play/reply actions. */
@Composable
fun QueuePostCard(
    post: Post,
    slug: String,
    onPlay: () -> Unit,
    onReply: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val q = post.queue
    // The card's test tag includes post.id, so tests can find one card among many on the screen.
    Column(modifier.fillMaxWidth().padding(16.dp).testTag("queue-card-${post.id}"),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // If queue or title is missing, the card shows the fixed title "Queue".
        Text(q?.title ?: "Queue", style = MaterialTheme.typography.titleLarge)
        // The note row only appears when a note is present, so it takes no space otherwise.
        q?.note?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        // A missing queue shows "0 items" because of the 0 fallback.
        Text("${q?.itemCount ?: 0} items", style = MaterialTheme.typography.labelLarge)
        Button(onClick = onPlay, modifier = Modifier.testTag("queue-play")) {
            Text("Play Queue")
        }
        OutlinedButton(onClick = onReply, modifier = Modifier.testTag("queue-reply")) { Text("Reply") }
    }
}
