/*
 * Asks the client to delete a comment by id on the IO dispatcher, then bumps a counter state back
 * on the caller's context.
 */
package app.download

import androidx.compose.runtime.MutableIntState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.CommentDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class CommentRequest(
    private val client: PatreonAuthClient,
    private val comment: CommentDto,
    private val reloadToken: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any failure of the call is swallowed, so the counter is incremented whether or not the
        // delete went through.
        runCatching { withContext(Dispatchers.IO) { client.deleteComment(buildJsonObject { put("id", comment.id) }) } }
        reloadToken.intValue += 1
    }
}
