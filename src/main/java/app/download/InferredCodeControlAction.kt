/*
 * Pairs an action string with an optional index, both defaulted.
 */
package app.download

data class InferredCodeControlAction (val action: String = "", val index: Int? = null)
