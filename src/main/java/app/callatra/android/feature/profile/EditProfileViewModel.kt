package app.callatra.android.feature.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callatra.android.core.config.Limits
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.repo.MediaUrlRepository
import app.callatra.android.core.ui.components.UsernameStatus
import app.callatra.android.feature.auth.AuthValidation
import app.callatra.android.feature.auth.UsernameChecker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

/** Edits the signed-in user's display name, username and avatar. The avatar is uploaded as `<uid>/<uuid>.jpg`
 *  and only that path is stored on the profile. */
@HiltViewModel
class EditProfileViewModel @Inject constructor(
  @ApplicationContext private val ctx: Context,
  private val backend: Backend,
  private val urls: MediaUrlRepository,
  private val cache: CacheStore,
) : ViewModel() {
  val me = MutableStateFlow<Me?>(null)
  val busy = MutableStateFlow(false)
  val avatarBusy = MutableStateFlow(false)
  val error = MutableStateFlow<String?>(null)
  val usernameError = MutableStateFlow<String?>(null)
  /** Emits the fresh [Me] after every successful profile update. */
  val saved = MutableSharedFlow<Me>(extraBufferCapacity = 1)
  /** Emits once a name save has succeeded. */
  val done = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
  /** One-shot status messages (avatar set/clear, failures); the avatar success line is "Looking good.". */
  private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
  val messages: SharedFlow<String> = _messages

  // Username availability checker, given the user's current username.
  val usernames = UsernameChecker(viewModelScope, backend) { me.value?.profile?.username }

  init {
    // Seed from the cached own Me, then refresh in place; an error only shows when nothing was cached.
    viewModelScope.launch {
      cache.get("me", Me.serializer())?.let { me.value = it }
      try { me.value = backend.me() } catch (e: Exception) {
        if (e is CancellationException) throw e
        // Cancellation is rethrown above, so leaving the screen never surfaces as an error.
        if (me.value == null) error.value = e.userMessage()
      }
    }
  }

  /** Resolves a stored avatar path to a URL. */
  fun avatar(path: String?): String? = urls.avatarUrl(path)

  /** Saves the display name and username; a changed username must be valid and not flagged by the checker.
   *  When the name is unchanged there's nothing to validate, so the save still proceeds. */
  fun save(displayName: String, username: String) {
    val m = me.value ?: return
    val u = username.trim()
    // The trimmed username is compared, so surrounding spaces alone don't count as a change.
    val unchanged = u == m.profile.username
    val handleErr = if (unchanged) null
      else AuthValidation.username(u) ?: (usernames.status.value as? UsernameStatus.Problem)?.message
    usernameError.value = handleErr
    // usernameError is refreshed even when a save is already running.
    if (handleErr != null || busy.value) return
    busy.value = true
    viewModelScope.launch {
      try {
        val updated = backend.updateProfile(
          username = if (unchanged) null else u,
          displayName = displayName.trim().takeIf { it != m.profile.displayName },
        )
        // Publishing before done means anything reacting to done already sees the new me.
        publish(updated)
        done.emit(Unit)
      } catch (e: Exception) {
        if (e is CancellationException) throw e
        val msg = e.userMessage()
        // A username-related error shows under the Username field; everything else is a status message.
        if (msg.contains("username", true)) usernameError.value = msg else _messages.emit(msg)
      }
      finally { busy.value = false }
    }
  }

  /** Crops the picked image to a square 512px jpeg (at most 2MB), uploads it under `<uid>/<uuid>.jpg`, then
   *  stores the path on the profile. */
  fun setAvatar(uri: Uri) {
    // Without a signed-in user id this does nothing.
    val uid = backend.userId ?: return
    if (avatarBusy.value) return
    avatarBusy.value = true
    viewModelScope.launch {
      try {
        // Decoding and compressing run on the IO dispatcher so the picked image is never processed
        // on the main thread.
        val jpeg = withContext(Dispatchers.IO) { squareJpeg(uri, Limits.DEFAULT.avatarSidePx) }
        if (jpeg.size > Limits.DEFAULT.avatarMaxBytes) error("too big")
        // Every upload gets a new random file name.
        val path = "$uid/${UUID.randomUUID()}.jpg"
        backend.uploadAvatar(path, jpeg)
        // The profile is updated only after the upload returns, so a failed upload leaves the
        // stored path unchanged.
        publish(backend.updateProfile(avatarPath = path))
        _messages.emit("Looking good.")
      } catch (e: Exception) {
        if (e is CancellationException) throw e
        // Both the size limit and the empty-output check throw IllegalStateException, so either
        // one shows the generic picture message.
        _messages.emit(if (e is IllegalStateException) "That picture couldn't be used. Try another one." else e.userMessage())
      } finally { avatarBusy.value = false }
    }
  }

  /** Clears the avatar on the profile and publishes the returned Me. */
  fun clearAvatar() {
    if (avatarBusy.value) return
    avatarBusy.value = true
    viewModelScope.launch {
      try { publish(backend.updateProfile(clearAvatar = true)) }
      catch (e: Exception) {
        if (e is CancellationException) throw e
        _messages.emit(e.userMessage())
      }
      finally { avatarBusy.value = false }
    }
  }

  // Update own state, cache it under "me" and broadcast it to listeners of [saved].
  private suspend fun publish(m: Me) { me.value = m; cache.put("me", Me.serializer(), m); saved.emit(m) }

  /** Decode → center-crop the square → downsampled to `side` px → jpeg bytes (the small, uploadable form). */
  private fun squareJpeg(uri: Uri, side: Int): ByteArray {
    val source = ImageDecoder.createSource(ctx.contentResolver, uri)
    // Software allocation keeps the pixels readable by the CPU for the crop, scale and compress
    // that follow.
    val bmp = ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
      decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
      // Downsample during decode so large photos are not decoded at full size.
      val s = side.toFloat() / minOf(info.size.width, info.size.height)
      // s is below 1 only when the short side exceeds side. For 4000x3000, s is about 0.1707 and
      // the target is 682x512. coerceAtLeast keeps float rounding from dropping an edge below
      // side.
      if (s < 1f) decoder.setTargetSize(
        (info.size.width * s).toInt().coerceAtLeast(side),
        (info.size.height * s).toInt().coerceAtLeast(side),
      )
    }
    // center-square crop, then scale to the exact square edge
    val edge = minOf(bmp.width, bmp.height)
    // This centres the crop. For 682x512, edge is 512, dx is 85 and dy is 0.
    val dx = (bmp.width - edge) / 2
    val dy = (bmp.height - edge) / 2
    val sq = Bitmap.createBitmap(bmp, dx, dy, edge, edge)
    // A short side under side is scaled up, so the output is always side by side.
    val out = if (edge != side) Bitmap.createScaledBitmap(sq, side, side, true) else sq
    return ByteArrayOutputStream().also { out.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
      .also { check(it.isNotEmpty()) { "empty" } }
  }
}
