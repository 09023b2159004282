/*
 * Adds a recoverable flag to an IllegalStateException, which catchers can read alongside the
 * message.
 */
package app.download

class RecoverableStateException(message: String, val recoverable: Boolean) : IllegalStateException(message)
