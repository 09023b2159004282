/*
 * Registers a new account over a repository call made on the IO dispatcher. invoke reads the
 * current Patreon token from Compose state and combines it with the form credentials, the device
 * model and deviceCode into one JSON object. It returns whatever registerPatreon returns, as Any?.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.coroutines.withContext

class SignUpCoroutine(
    val repository: PatreonAuthClient,
    val credentials: NewAccountRequest,
    val deviceCode: String,
    val patreonToken: MutableState<String>,
) : suspend () -> Any? {
    /**
     * Registers the new account together with the Patreon token and this device.
     */
    override suspend operator fun invoke(): Any? {
        // The token is read at call time, so a value written to the state after construction but
        // before invocation is the one sent.
        val token = patreonToken.value
        val username = credentials.username
        // Build.MODEL is the end-user device model name and is sent as the device field next to
        // device_code.
        val model = android.os.Build.MODEL
        val body = kotlinx.serialization.json.buildJsonObject {
            put("patreon_token", kotlinx.serialization.json.JsonPrimitive(token))
            put("username", kotlinx.serialization.json.JsonPrimitive(username))
            put("alias", kotlinx.serialization.json.JsonPrimitive(credentials.alias))
            put("email", kotlinx.serialization.json.JsonPrimitive(credentials.email))
            put("password", kotlinx.serialization.json.JsonPrimitive(credentials.password))
            put("repassword", kotlinx.serialization.json.JsonPrimitive(credentials.repassword))
            put("device", kotlinx.serialization.json.JsonPrimitive(model))
            put("device_code", kotlinx.serialization.json.JsonPrimitive(deviceCode))
        }
        // withContext runs the request on Dispatchers.IO and suspends the caller until it returns;
        // the body is built beforehand on the caller's dispatcher.
        return withContext(kotlinx.coroutines.Dispatchers.IO) {
            repository.registerPatreon(body)
        }
    }
}
