/*
 * Wraps an OkHttpClient so a single GET can be awaited from a coroutine and returns a trimmed
 * SafeResponse or null. create builds the client with redirects off, no cookies, no proxy, the
 * resolver wrapped in PublicOnlyDns and a call timeout. get then queues the request and resumes
 * the coroutine from OkHttp's callback.
 */
package app.callatra.android.targets

import java.io.IOException
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CookieJar
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * A hardened client for fetching arbitrary links.
 *
 *  - redirects: not followed (followRedirects disabled), so the caller sees
 *    each `Location` itself
 *  - http/socks proxies: ignored
 *  - DNS: the given resolver wrapped in [PublicOnlyDns]
 *  - body size: at most [BODY_CAP] bytes are read
 *  - cookies: none
 *  - caching: none
 *  - timeout: [TIMEOUT_MS]
 */
class SafeHttp(
    private val client: OkHttpClient,
) {
    /**
     * Null means the URL could not be built or the call failed; any status code, including 3xx,
     * gives a SafeResponse.
     */
    suspend fun get(url: String, accept: String): SafeResponse? = suspendCancellableCoroutine { cont ->
        val request = try {
            Request.Builder()
                .url(url)
                .header("Accept", accept)
                .header("User-Agent", USER_AGENT)
                .build()
        } catch (_: IllegalArgumentException) {
            // Request.Builder.url throws IllegalArgumentException for malformed or non-http(s)
            // URLs; resuming with null and returning means no call is made.
            cont.resume(null)
            return@suspendCancellableCoroutine
        }
        val call = client.newCall(request)
        // Cancelling the coroutine cancels the OkHttp call, so it does not keep running
        // unobserved.
        cont.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                cont.resume(null)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and with it the body, once the result is built.
                val result = response.use { r ->
                    try {
                        val source = r.body.source()
                        // Buffer at most BODY_CAP bytes.
                        source.request(BODY_CAP)
                        // The buffer may hold more than was requested, so the decode is clamped;
                        // with 70,000 bytes buffered, 65,536 are read.
                        val bytes = if (source.buffer.size > BODY_CAP) BODY_CAP else source.buffer.size
                        SafeResponse(
                            code = r.code,
                            location = r.header("Location"),
                            body = source.buffer.readUtf8(bytes),
                        )
                    } catch (_: IOException) {
                        // A read error still keeps the status and Location, with an empty body.
                        SafeResponse(code = r.code, location = r.header("Location"), body = "")
                    }
                }
                cont.resume(result)
            }
        })
    }

    companion object {
        const val TIMEOUT_MS: Long = 5_000
        /**
         * 64 × 1024 = 65,536 bytes.
         */
        const val BODY_CAP: Long = 64 * 1024
        private const val USER_AGENT = "CallaTra/1 (Android)"

        fun create(
            dns: Dns = Dns.SYSTEM,
            configure: (OkHttpClient.Builder) -> Unit = {},
        ): SafeHttp {
            val builder = OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .cookieJar(CookieJar.NO_COOKIES)
                .proxy(Proxy.NO_PROXY)
                .dns(PublicOnlyDns(dns))
                .callTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
            // configure runs after the defaults, so whatever it sets replaces them.
            configure(builder)
            return SafeHttp(builder.build())
        }
    }
}
