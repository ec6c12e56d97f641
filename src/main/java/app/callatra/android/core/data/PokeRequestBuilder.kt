package app.callatra.android.core.data

import io.github.jan.supabase.functions.FunctionRegion
import io.github.jan.supabase.functions.Functions
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import kotlin.reflect.typeOf

/**
 * Ktor request configuration for a POST whose body is sent as a JSON object.
 */
public class PokeRequestBuilder(
    private val region: FunctionRegion,
    private val headers: io.ktor.http.Headers,
    private val requestRegion: FunctionRegion,
    private val functions: Functions,
    private val body: Any,
) : (io.ktor.client.request.HttpRequestBuilder) -> Unit {
    override fun invoke(p1: io.ktor.client.request.HttpRequestBuilder) {
        p1.method = io.ktor.http.HttpMethod.Post
        with(p1) {
            headers.appendAll(this@PokeRequestBuilder.headers)
            header("x-region", requestRegion.value)
            // Encoded under the JsonObject type, so body must be a value the serializer accepts as
            // a JSON object.
            setBody(functions.serializer.encode(typeOf<kotlinx.serialization.json.JsonObject>(), this@PokeRequestBuilder.body))
            // header appends rather than replaces, so the request carries x-region twice:
            // requestRegion first, then region.
            header("x-region", region.value)
        }
    }

}
