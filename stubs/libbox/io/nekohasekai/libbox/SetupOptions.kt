// Stand-in for libbox's SetupOptions: the paths and flags Libbox.setup receives.
package io.nekohasekai.libbox

class SetupOptions {
    var basePath = ""
    var workingPath = ""
    var tempPath = ""
    var fixAndroidStack = false
    var logMaxLines = 0
    var debug = false
}
