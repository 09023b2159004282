/*
 * Composable pieces of the home screen: a single-line search field, a load-error block and a
 * pagination footer that share one retry button tagged home-load-retry. Each piece reads and
 * writes MutableState passed in by the caller, so the caller owns the search text, the loading
 * flag and the error message. The search and retry lambdas are remembered with the slot, scope and
 * repository as keys. A different lambda passed with the same keys is ignored until one of those
 * keys changes.
 */
package app.download

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.theme.MutedText
import kotlinx.coroutines.CoroutineScope

@Composable
fun AnimatedVisibilityScope.HomeSearchField(
    searchText: MutableState<String>,
    pendingSlot: OwnedSlot,
    scope: CoroutineScope,
    repository: PatreonAuthClient,
    label: @Composable () -> Unit,
    searchAction: KeyboardActionScope.() -> Unit,
) {
    val query = searchText.value
    // The search action is kept until the slot, scope or repository changes.
    val onSearch = remember(pendingSlot, scope, repository) { searchAction }
    // Remembered without keys, so TextField gets the same setter on every recomposition; writing
    // into the caller's state triggers the recomposition that reads the new query.
    val onQueryChange = remember { { text: String -> searchText.value = text } }
    // The Search IME action runs the remembered search lambda inside its KeyboardActionScope.
    TextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp).testTag("home-search-input"),
        label = label,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = onSearch),
        singleLine = true,
        shape = MaterialTheme.shapes.large,
    )
}

@Composable
fun ColumnScope.HomeLoadErrorContent(
    errorMessage: MutableState<String>,
    pendingSlot: OwnedSlot,
    scope: CoroutineScope,
    repository: PatreonAuthClient,
    retryLabel: @Composable RowScope.() -> Unit,
    retryAction: () -> Unit,
) {
    val message = errorMessage.value
    // A blank message shows a placeholder text instead, and then neither the retry button nor the
    // card below appears.
    Text(if (message.isBlank()) "暂无内容" else message, color = MutedText)
    if (errorMessage.value.isNotBlank()) {
        // Because this remember sits inside the condition, it is dropped when the message turns
        // blank; when an error shows again, the current retryAction is captured anew.
        val onRetry = remember(pendingSlot, scope, repository) { retryAction }
        OutlinedButton(
            onClick = onRetry,
            modifier = Modifier.testTag("home-load-retry"),
            content = retryLabel,
        )
    }
    // ContentCard returns early on a blank message, so the card appears only together with the
    // retry button, and a non-blank message is shown both as plain text and in the card.
    ContentCard(
        errorMessage.value,
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
    )
}

@Composable
fun LazyItemScope.HomeLoadErrorItem(
    errorMessage: MutableState<String>,
    pendingSlot: OwnedSlot,
    scope: CoroutineScope,
    repository: PatreonAuthClient,
    retryLabel: @Composable RowScope.() -> Unit,
    retryAction: () -> Unit,
) {
    // Wraps the same error content in a RoundPanel so it can be used as a single lazy-list item.
    RoundPanel {
        HomeLoadErrorContent(errorMessage, pendingSlot, scope, repository, retryLabel, retryAction)
    }
}

@Composable
fun LazyItemScope.HomePaginationFooter(
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    pendingSlot: OwnedSlot,
    scope: CoroutineScope,
    repository: PatreonAuthClient,
    retryLabel: @Composable RowScope.() -> Unit,
    retryAction: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp).testTag("home-pagination"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Loading takes precedence: while it is true the retry button stays hidden even if an old
        // message is still set. With loading false and a blank message, the footer is an empty
        // column with only its 12 dp vertical padding.
        if (loading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.height(8.dp))
            Text("正在加载…", color = MutedText)
        } else if (errorMessage.value.isNotBlank()) {
            // Same retry-button wiring as the error content, keyed on the same three values.
            val onRetry = remember(pendingSlot, scope, repository) { retryAction }
            OutlinedButton(
                onClick = onRetry,
                modifier = Modifier.testTag("home-load-retry"),
                content = retryLabel,
            )
        }
    }
}

/** The message of a failed load in a muted card, so that its details can be read in full; blank shows nothing. */
@Composable
fun ContentCard(message: String, modifier: Modifier = Modifier) {
    if (message.isBlank()) return
    androidx.compose.material3.Card(modifier) {
        // The message goes through HtmlText rather than Text, with the same muted colour and a
        // smaller body style.
        HtmlText(message, Modifier.padding(12.dp), color = MutedText, style = MaterialTheme.typography.bodySmall)
    }
}
