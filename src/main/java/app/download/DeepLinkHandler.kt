package app.download

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.api.resolveOAuthRedirect
import com.fenrotix.game.data.AuthResponse
import com.fenrotix.game.data.UserDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles the pending deep link held in [deepLink].
 * Code-control URIs become a pending [CodeControlCommand]; any other URI is treated as a Patreon OAuth callback.
 */
internal suspend fun handleDeepLink(
    deepLink: MutableState<Uri?>,
    authService: PatreonAuthClient,
    sessionToken: String,
    pendingControl: MutableState<CodeControlCommand?>,
    authLoading: MutableState<Boolean>,
    bindingAction: MutableState<Boolean>,
    authDeviceSent: MutableState<Boolean>,
    authEmailMode: MutableState<Boolean>,
    authDeviceCode: MutableState<String>,
    sessionStore: SessionStore,
    context: Context,
    authMessage: MutableState<String>,
    authEmailState: MutableState<String>,
    currentUser: MutableState<UserDto?>,
    authStatus: MutableState<PatreonAuthStatus>,
    authPending: MutableState<PatreonPendingExchange?>,
    returnLink: MutableState<Uri?>,
    patreonBinding: MutableState<Boolean>,
    authProvider: MutableState<String>,
    patreonBindToken: MutableState<String>,
    patreonBindLocalExists: MutableState<Boolean>,
    patreonBindLocalAccount: MutableState<String>,
) {
    // Nothing pending means nothing to do. Every path below that handles the link sets deepLink to
    // null so it is not processed twice. Only a cancellation leaves it pending.
    val uri = deepLink.value ?: return
    // Scheme and host are lowercased so matching ignores case. A missing scheme or host becomes
    // empty and matches no control branch.
    val scheme = uri.scheme.orEmpty().lowercase()
    val host = uri.host.orEmpty().lowercase()
    // The game's https link carries the post id only as an "id" query parameter. A missing or
    // non-numeric id gives null, so the link falls through to the OAuth handling below.
    val control = if (scheme == "https" && host == "game.sampleapp.example") {
        uri.getQueryParameter("id")?.toIntOrNull()?.let { CodeControlCommand(it) }
    } else if (scheme != "sampleapp") {
        // Any other scheme is never a control command and goes on to the OAuth path.
        null
    } else when (host) {
        "game" -> (uri.pathSegments.firstOrNull()?.toIntOrNull()
            ?: uri.getQueryParameter("id")?.toIntOrNull())?.let { CodeControlCommand(it) }
        "control" -> {
            val path = uri.pathSegments
            // The action comes from the "action" query, else the first path segment, else defaults
            // to "detail".
            var action = uri.getQueryParameter("action").orEmpty()
            if (action.isBlank()) action = path.firstOrNull().orEmpty()
            if (action.isBlank()) action = "detail"
            // A download-button tag supplies both action and index. Otherwise the raw action is
            // mapped, so "home-filter-x" becomes "home-filter" and anything else stays as given.
            val constrained = parseDownloadButtonTag(action)
            var mappedAction = constrained.action
            if (mappedAction.isBlank()) mappedAction = mapControlTarget(action)
            // The target is taken from the first non-blank of the target, controlId, control,
            // screen and filter queries, in that order.
            var target = uri.getQueryParameter("target").orEmpty()
            if (target.isBlank()) target = uri.getQueryParameter("controlId").orEmpty()
            if (target.isBlank()) target = uri.getQueryParameter("control").orEmpty()
            if (target.isBlank()) target = uri.getQueryParameter("screen").orEmpty()
            if (target.isBlank()) target = uri.getQueryParameter("filter").orEmpty()
            if (target.isBlank()) {
                // Only these three actions read the target from the second path segment: a path of
                // screen/settings gives target "settings".
                target = if (mappedAction == "home-filter" || mappedAction == "screen" || mappedAction == "control-id") {
                    path.drop(1).firstOrNull().orEmpty()
                } else {
                    ""
                }
            }
            if (target.isBlank()) {
                // A control-id command may also name its target through the "id" query.
                target = if (mappedAction == "control-id") uri.getQueryParameter("id").orEmpty() else ""
            }
            // The free-text value comes from value, then text, then q.
            var constrainedValue = uri.getQueryParameter("value").orEmpty()
            if (constrainedValue.isBlank()) constrainedValue = uri.getQueryParameter("text").orEmpty()
            if (constrainedValue.isBlank()) constrainedValue = uri.getQueryParameter("q").orEmpty()
            // When a control-id target is itself a download tag, its parsed action and index
            // replace the generic one. Target "download-method-2-app" makes the action
            // app-download with index 1.
            val targetConstrained = if (mappedAction == "control-id" && target.isNotBlank()) parseDownloadButtonTag(target) else InferredCodeControlAction()
            if (mappedAction == "control-id" && target.isNotBlank()) {
                mappedAction = if (targetConstrained.action.isNotBlank()) targetConstrained.action else mapControlTarget(target)
            }
            // The post id comes from id, postId, then the second path segment. The fallback of 0
            // stands for no post.
            val id = uri.getQueryParameter("id")?.toIntOrNull()
                ?: uri.getQueryParameter("postId")?.toIntOrNull()
                ?: path.drop(1).firstOrNull()?.toIntOrNull()
                ?: 0
            // Index precedence is the target tag, then the action tag, then a 1-based query or
            // third path segment floored at 1 and made 0-based. method=3 gives 2; method=0 or none
            // gives 0.
            val index = targetConstrained.index
                ?: constrained.index
                ?: (uri.getQueryParameter("method")?.toIntOrNull()
                    ?: uri.getQueryParameter("methodIndex")?.toIntOrNull()
                    ?: path.drop(2).firstOrNull()?.toIntOrNull()
                    ?: 1).coerceAtLeast(1) - 1
            // Detail needs a positive id. Download and app-download need either an id or a
            // tag-supplied index. A rejected command becomes null and the link is then treated as
            // an OAuth callback.
            if (mappedAction == "detail" && id <= 0) null else if ((mappedAction == "download" || mappedAction == "app-download") && id <= 0 && constrained.index == null && targetConstrained.index == null) null else CodeControlCommand(mappedAction, id, index, target, constrainedValue)
        }
        else -> null
    }
    // A command is handed off through pendingControl and the link consumed without touching any
    // auth state.
    if (control != null) {
        Log.i("SampleAppControl", "Received code-control command: $control")
        pendingControl.value = control
        deepLink.value = null
        return
    }
    // The loading and binding flags are raised, and device-sent and email mode reset, before any
    // network work starts.
    AppConstants.writeStateBoolean(authLoading, true)
    bindingAction.value = true
    AppConstants.writeStateBoolean(authDeviceSent, false)
    authEmailMode.value = false
    try {
        // Redirect-style callbacks are resolved off the main thread before their status is read.
        val callback = if (isPatreonCallback(uri)) {
            val rawCallback = uri.toString()
            // The resolved string is parsed again so the status below is read from the redirect
            // result rather than the incoming link.
            Uri.parse(withContext(Dispatchers.IO) { resolveOAuthRedirect(rawCallback, authService) })
        } else {
            uri
        }
        // A missing or unknown status lands in the else branch with the invalid-callback message.
        when (callback.getQueryParameter("status").orEmpty()) {
            "login", "bound" -> {
                val oneTimeCode = callback.getQueryParameter("code").orEmpty()
                // A blank code is reported directly instead of sending an exchange request.
                if (oneTimeCode.isBlank()) {
                    authDeviceCode.value = ""
                    authMessage.value = "Patreon 授权码为空"
                } else {
                    // The one-time code is exchanged using the device model and the current
                    // session token. The response is then applied by handleAuthResponse with the
                    // success message.
                    val session: AuthResponse = authService.exchangeDeviceCode(oneTimeCode, Build.MODEL, sessionToken)
                    authDeviceCode.value = ""
                    handleAuthResponse(
                        sessionStore,
                        context,
                        authMessage,
                        authEmailState,
                        currentUser,
                        authStatus,
                        authPending,
                        returnLink,
                        patreonBinding,
                        authProvider,
                        patreonBindToken,
                        patreonBindLocalExists,
                        patreonBindLocalAccount,
                        session,
                        "登录成功",
                    )
                }
            }
            "needs_bind" -> {
                authDeviceCode.value = ""
                // The Patreon token and local-account details are kept for a later bind step. Only
                // a local_exists of exactly "1" counts as true.
                patreonBindToken.value = callback.getQueryParameter("patreon_token").orEmpty()
                patreonBindLocalExists.value = callback.getQueryParameter("local_exists").orEmpty() == "1"
                patreonBindLocalAccount.value = callback.getQueryParameter("local_account").orEmpty()
                authProvider.value = "patreon"
                // Clearing the user and setting status to Idle leaves no active session while the
                // bind choice is pending.
                currentUser.value = null
                authStatus.value = PatreonAuthStatus.Idle
                authMessage.value = ""
            }
            "error" -> {
                authDeviceCode.value = ""
                // The callback's own message is shown, with a generic failure text when it is
                // blank.
                authMessage.value = callback.getQueryParameter("message").orEmpty().ifBlank { "Patreon 授权失败" }
            }
            else -> {
                authDeviceCode.value = ""
                authMessage.value = "Patreon 回调状态无效"
            }
        }
        deepLink.value = null
    } catch (ce: CancellationException) {
        // Rethrowing keeps coroutine cancellation working. The link is not cleared here, so it
        // stays pending.
        throw ce
    } catch (t: Throwable) {
        // Any other failure shows its message and still consumes the link, so the same bad
        // callback is not retried.
        authMessage.value = t.message.orEmpty().ifBlank { "Patreon 授权失败" }
        deepLink.value = null
    } finally {
        // Loading is cleared on every exit, including cancellation and errors.
        AppConstants.writeStateBoolean(authLoading, false)
    }
}

/**
 * A download control's test tag as a control action and 0-based index: "download-method-2-app" is
 * app-download of method 1, "parsed-download-entry-3-open" is parsed-download-entry-open of entry 2.
 * Other tags give an empty action.
 */
fun parseDownloadButtonTag(tag: String): InferredCodeControlAction {
    // The tag number is 1-based and converted to 0-based below. The "browser" suffix maps to the
    // plain "download" action.
    Regex("^download-method-(\\d+)-(app|browser|copy)$").matchEntire(tag)?.let { m ->
        val action = when (m.groupValues[2]) { "app" -> "app-download"; "copy" -> "copy-download"; else -> "download" }
        return InferredCodeControlAction(action, m.groupValues[1].toInt() - 1)
    }
    Regex("^parsed-download-entry-(\\d+)(-open|-check)?$").matchEntire(tag)?.let { m ->
        return InferredCodeControlAction("parsed-download-entry" + m.groupValues[2], m.groupValues[1].toInt() - 1)
    }
    // The default value has an empty action, which makes callers fall back to mapControlTarget.
    return InferredCodeControlAction()
}

/** A control's test tag as the code-control action: a home filter chip is "home-filter"; other tags are their own action. */
fun mapControlTarget(tag: String): String = if (tag.startsWith("home-filter-")) "home-filter" else tag
