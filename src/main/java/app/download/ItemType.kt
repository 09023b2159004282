package app.download

/**
 * Kind of a parsed download entry: a file to download or a folder to open.
 */
enum class ItemType { File, Folder }
