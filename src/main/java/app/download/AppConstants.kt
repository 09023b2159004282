package app.download

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object AppConstants {
    // api

    // /api

    // vpn

    // /vpn

    // download

    // /download

    // saves

    // /saves

    // ui

    // /ui

    // ui2

    // /ui2
}
