/*
 * Makes a function request a POST with the stored headers and a JSON body; as a
 * (HttpRequestBuilder) -> Unit, an instance can stand in for a request-configuring lambda.
 */
package app.callatra.android.core.data

import io.github.jan.supabase.functions.FunctionRegion
import io.github.jan.supabase.functions.Functions
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import kotlinx.serialization.json.JsonObject
import kotlin.reflect.typeOf

public class DeleteAccountRequestBuilder(
    private val region: FunctionRegion,
    private val headers: Headers,
    private val requestRegion: FunctionRegion,
    private val functions: Functions,
    private val body: Any,
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(request: HttpRequestBuilder) {
        request.method = HttpMethod.Post
        with(request) {
            headers.appendAll(this@DeleteAccountRequestBuilder.headers)
            header("x-region", requestRegion.value)
            // Declared Any, the body is serialized as a JsonObject type, so callers pass a
            // JsonObject.
            setBody(functions.serializer.encode(typeOf<JsonObject>(), this@DeleteAccountRequestBuilder.body))
            // header appends, so x-region carries requestRegion's value first, then region's.
            header("x-region", region.value)
        }
    }

}
