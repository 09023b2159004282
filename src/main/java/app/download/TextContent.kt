package app.download

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

/** A label's text in the reader's script; [kind] 3 is the home feed's filter chip. */
class TextContent(private val text: String, @Suppress("unused") private val kind: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = composer.compose { Text(ChineseText.transliterate(text)) }
}
