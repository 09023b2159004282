/*
 * Sends a registration request built from the account fields plus device details, running the
 * network call on the IO dispatcher and returning its raw result.
 */
package app.download

import android.os.Build
import app.api.PatreonAuthClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class RegisterCoroutine(
    private val api: PatreonAuthClient,
    private val account: NewAccountRequest,
    private val deviceCode: String
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        // The device model string is sent as the device name alongside the caller-supplied device
        // code.
        val deviceName = Build.MODEL
        val body = buildJsonObject {
            put("username", account.username)
            put("alias", account.alias)
            put("email", account.email)
            put("password", account.password)
            put("repassword", account.repassword)
            put("device", deviceName)
            put("device_code", deviceCode)
        }
        return withContext(Dispatchers.IO) {
            api.registerCall(body)
        }
    }
}
