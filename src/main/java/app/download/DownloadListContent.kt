/*
 * Adds a single lazy-list item that draws LoginItemContent. The constructor holds all fifteen
 * values that call needs and passes each one on unchanged. The object therefore works as a
 * ready-made list-building step that can be created once and then applied to a LazyListScope.
 */
package app.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.download.LoginItemContent

/**
 * It is typed as a plain (LazyListScope) -> Unit, so it can be handed to any code that takes a
 * LazyListScope function. Changing a constructor value needs a new instance, because every value
 * is fixed at construction.
 */
class DownloadListContent(private val title: String, private val showHeader: Boolean, private val onHeaderClick: String.() -> Unit, private val model: PatreonAuthClient, private val onItemClick: String.() -> Unit, private val onItemLongClick: String.() -> Unit, private val subtitle: String, private val showBadge: Boolean, private val badge: String, private val onBadgeClick: String.() -> Unit, private val footerContent: (
    item: String,
    posts: List<DownloadItem>,
) -> Unit, private val listContent: LazyItemScope.(
    item: String,
    ids: List<String>,
) -> Unit, private val emptyContent: () -> Unit, private val itemContent: SessionStore, private val keyword: String) :
    (LazyListScope) -> Unit {
    /**
     * Each call adds exactly one item with no key, so applying the same instance twice to one
     * scope yields two identical items.
     */
    override operator fun invoke(lazy: LazyListScope) {
        lazy.item {
            LoginItemContent(
                title = title,
                showHeader = showHeader,
                onHeaderClick = onHeaderClick,
                model = model,
                onItemClick = onItemClick,
                onItemLongClick = onItemLongClick,
                subtitle = subtitle,
                showBadge = showBadge,
                badge = badge,
                onBadgeClick = onBadgeClick,
                footerContent = footerContent,
                listContent = listContent,
                emptyContent = emptyContent,
                itemContent = itemContent,
                keyword = keyword,
            )
        }
    }
}
