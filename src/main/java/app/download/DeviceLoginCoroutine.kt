package app.download

import android.os.Build

import api.DeviceLoginCall
import app.api.PatreonAuthClient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Sends one login request built from the stored token, the credentials, the device model and
 * deviceCode. The call's result is returned unchanged.
 */
class DeviceLoginCoroutine(
    val repository: PatreonAuthClient,
    val username: String,
    val password: String,
    val deviceCode: String,
    val patreonToken: L.b0_2,
    completion: j2.d_2?,
) : l2.i_2(1, completion), s2.c_2 {
    var stage: Int = 0

    override fun create(completion: j2.d_2): j2.d_2 =
        DeviceLoginCoroutine(
            repository,
            username,
            password,
            deviceCode,
            patreonToken,
            completion,
        )

    override operator fun invoke(o: Any?): Any? =
        (create(o as j2.d_2) as DeviceLoginCoroutine).invokeSuspend(f2.D_2.a)

    override fun invokeSuspend(o: Any?): Any? {
        val coroutineSingletons = k2.a_2.COROUTINE_SUSPENDED
        var result = o
        if (stage != 0) {
            if (stage != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            n0.c_2.M(result)
        } else {
            n0.c_2.M(result)
            // patreonToken must hold a String. Any other value fails this cast before the request
            // is built.
            val token = patreonToken.value as String
            val model = Build.MODEL
            // stage moves to 1 before the call, so a resumed coroutine returns the call's result
            // instead of sending the request again.
            stage = 1
            val client = repository
            val body: JsonObject = buildJsonObject {
                put("patreon_token", token)
                put("username", username)
                put("password", password)
                put("device", model)
                put("device_code", deviceCode)
            }
            result = D2.E_2.C(K2.d_2.f, DeviceLoginCall(client, body, null), this)
            if (result === coroutineSingletons) {
                return coroutineSingletons
            }
        }
        return result
    }
}
