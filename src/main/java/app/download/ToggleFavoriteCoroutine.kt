package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.GamePostDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

class ToggleFavoriteCoroutine(
    val errorMessage: MutableState<String>,
    val repository: PatreonAuthClient,
    val post: GamePostDto,
) {
    /**
     * Sends the favourite toggle for the post; a failure's message goes to [errorMessage].
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // runCatching also catches cancellation, which is rethrown. Success changes nothing; any
        // other failure writes its message, or an empty string, into errorMessage.
        val result = runCatching { repository.fetchById(post.id) }
        val error = result.exceptionOrNull()
        if (error != null) {
            if (error is CancellationException) throw error
            errorMessage.value = error.message ?: ""
        }
    }
}
