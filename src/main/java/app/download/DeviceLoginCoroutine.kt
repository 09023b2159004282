package app.download

import android.os.Build

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Sends one Patreon bind request (patreon_bind) built from the Patreon token, the credentials, the
 * device model and deviceCode. The call's result is returned unchanged.
 */
class DeviceLoginCoroutine(
    val repository: PatreonAuthClient,
    val username: String,
    val password: String,
    val deviceCode: String,
    val patreonToken: MutableState<String>,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val token = patreonToken.value
        val model = Build.MODEL
        val body: JsonObject = buildJsonObject {
            put("patreon_token", token)
            put("username", username)
            put("password", password)
            put("device", model)
            put("device_code", deviceCode)
        }
        return repository.bindPatreon(body)
    }
}
