/*
 * Feeds ErrorMapper exceptions that carry no server answer and checks the AppError each one maps
 * to. It then checks which errors isRetryable accepts and the user copy for both errors and raw
 * throwables.
 */
package app.callatra.android.core.data.error

import io.github.jan.supabase.exceptions.HttpRequestException
import io.ktor.client.request.HttpRequestBuilder
import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The failures that reach ErrorMapper without a server answer, retry rules and user copy. */
class ErrorMapperTest {
    @Test
    fun failuresWithoutAnAnswerMapByCause() {
        val mapped = AppError.Domain("banned")
        // An AppException keeps its own error whatever its cause.
        assertEquals(mapped, ErrorMapper.map(AppException(mapped, IOException())))
        // A timeout anywhere in the cause chain wins over an offline cause.
        assertEquals(AppError.Timeout, ErrorMapper.map(IOException(ConnectException()).also { it.cause!!.initCause(SocketTimeoutException()) }))
        assertEquals(AppError.Offline, ErrorMapper.map(RuntimeException(UnknownHostException("h"))))
        assertEquals(AppError.Offline, ErrorMapper.map(HttpRequestException("down", HttpRequestBuilder())))
        assertEquals(AppError.Offline, ErrorMapper.map(EOFException()))
        // Any other exception becomes Unknown carrying the exception's message.
        assertEquals(AppError.Unknown("boom"), ErrorMapper.map(IllegalStateException("boom")))
    }

    @Test
    fun retriesAndCopy() {
        // Unknown is retryable only for some messages: "server 503" is, while "x" and null are
        // not.
        for (e in listOf(AppError.Offline, AppError.Timeout, AppError.Domain("rate_limited"), AppError.Unknown("server 503"))) {
            assertTrue(e.toString(), ErrorMapper.isRetryable(e))
        }
        for (e in listOf(AppError.SessionExpired, AppError.Domain("banned"), AppError.Unknown("x"), AppError.Unknown(null))) {
            assertFalse(e.toString(), ErrorMapper.isRetryable(e))
        }
        assertEquals("That username is taken. Try another.", AppException(AppError.Domain("username_taken")).userMessage())
        assertEquals("Something went wrong. Try again.", AppError.Domain("whatever").userMessage())
        // userMessage also works on a raw throwable by mapping it first, so a ConnectException
        // gets the offline copy.
        assertEquals("You're offline. Check your connection and try again.", ConnectException().userMessage())
    }
}
