package app.download

import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import com.fenrotix.game.data.UserResponse

/**
 * Saves name, password and email, reports progress through loading and reports the outcome through
 * message. loading is set back to false on every path that reaches the end.
 */
class SaveProfileCoroutine(
    val loading: L.b0_2,
    val session: PatreonAuthClient,
    val nameState: L.b0_2,
    val passwordState: L.b0_2,
    val emailState: L.b0_2,
    val onSaved: s2.c_2,
    val message: L.b0_2,
    completion: j2.d_2?,
) : l2.i_2(2, completion), s2.e_2 {
    var stage: Int = 0
    var dataSource: Any? = null

    override fun create(o: Any?, completion: j2.d_2): j2.d_2 {
        val copy = SaveProfileCoroutine(
            loading,
            session,
            nameState,
            passwordState,
            emailState,
            onSaved,
            message,
            completion,
        )
        copy.dataSource = o
        return copy
    }

    override operator fun invoke(o: Any?, o1: Any?): Any? =
        (create(o as D2.B_2, o1 as j2.d_2) as SaveProfileCoroutine).invokeSuspend(f2.D_2.a)

    override fun invokeSuspend(o: Any?): Any? {
        val coroutineSingletons = k2.a_2.COROUTINE_SUSPENDED
        val loadingState = loading
        // Holds either the UserResponse or a failure wrapper, like runCatching
        val outcome: Any?
        if (stage != 0) {
            if (stage != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            outcome = try {
                n0.c_2.M(o)
                o as UserResponse
            } catch (e: Throwable) {
                n0.c_2.o(e)
            }
        } else {
            n0.c_2.M(o)
            loadingState.value = true
            val client = session
            outcome = try {
                // A state that does not hold a String throws here. That error is caught and
                // reported as a failure, like a failed call.
                val name = nameState.value as String
                val password = passwordState.value as String
                val email = emailState.value as String
                stage = 1
                val response = client.updateProfile(name, password, email, "", "", this)
                if (response === coroutineSingletons) {
                    return coroutineSingletons
                }
                response as UserResponse
            } catch (e: Throwable) {
                n0.c_2.o(e)
            }
        }
        val messageState = message
        // Response code 1 counts as success and passes the user to onSaved when one is present. In
        // both cases a blank msg is replaced by the default text for that result.
        if (outcome !is f2.k_2) {
            val response = outcome as UserResponse
            if (response.code == 1) {
                val user: UserDto? = response.user
                if (user != null) {
                    onSaved.invoke(user)
                }
                val msg = response.msg
                messageState.value = if (A2.q_2.r0(msg)) "\u8d44\u6599\u5df2\u4fdd\u5b58" else msg
            } else {
                val msg = response.msg
                messageState.value = if (A2.q_2.r0(msg)) "\u8d44\u6599\u4fdd\u5b58\u5931\u8d25" else msg
            }
        }
        // A thrown error, from the call or from a cast, sets message to the error's text, or to an
        // empty string when it has none.
        val error = f2.l_2.a(outcome)
        if (error != null) {
            messageState.value = error.message ?: ""
        }
        loadingState.value = false
        return f2.D_2.a
    }
}
