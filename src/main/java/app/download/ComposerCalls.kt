package app.download

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs [content] in the caller's composition. The hand-driven lambda classes hold a [Composer] but
 * are no composables themselves; Kotlin lets them call a composable only through a lambda like this.
 */
@Suppress("UNCHECKED_CAST")
fun Composer.compose(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(this, 0)
}
