// Stand-in for libbox's CommandServerHandler: the callbacks the core makes into the app.
package io.nekohasekai.libbox

interface CommandServerHandler {
    fun serviceStop()
    fun writeDebugMessage(message: String)
}
