/*
 * Extension shortcut that routes a string through ChineseText's locale-gated transliteration.
 */
package app.download

fun String.transliterate(): String = ChineseText.transliterate(this)
