/*
 * Marks a detail block whose content is a raw HTML string.
 */
package app.download

data class DetailHtmlBlock(val html: String) : DetailBlock
