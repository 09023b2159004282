// Stand-in for libbox's OverrideOptions, passed to CommandServer.startOrReloadService.
package io.nekohasekai.libbox

class OverrideOptions {
    var autoRedirect = false
}
