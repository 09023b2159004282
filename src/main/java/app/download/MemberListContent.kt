/*
 * Builds the rows of a lazy list from a LazyListScope, for either one download task group or a
 * flat member list. A header item is always added first. When a group is present, a group item and
 * one row per group task follow. Otherwise a menu item, an empty-state placeholder and one row per
 * member follow. A notice item may be added at the end. All rows share the same title, notice,
 * items and loading states, so one row's changes are visible to the others.
 */
package app.download

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import app.core.KeySelector
import app.lists.IndexedKey

class MemberListContent(
    val group: DownloadTaskGroup?,
    val members: List<*>,
    val context: Context,
    val titleState: MutableState<String>,
    val subtitleState: MutableState<String>,
    val noticeTextState: MutableState<String>,
    val itemsState: MutableState<List<*>>,
    val loadingState: MutableState<Boolean>,
) : Function1<Any?, Any?> {
    /**
     * The argument must be a LazyListScope, because the cast throws a ClassCastException for
     * anything else; the result is always Unit.
     */
    override fun invoke(p1: Any?): Any? {
        val scope = p1 as LazyListScope
        val gp = group
        val ctx = context
        scope.item(content = composableLambdaInstance(1266430333, true, ComposeItemRenderer(ctx, 1, gp)))
        val itemsS = itemsState
        val loadS = loadingState
        val noticeS = noticeTextState
        // The group decides the layout: non-null shows the group's tasks, and null falls back to
        // the members list passed in.
        if (gp != null) {
            scope.item(content = composableLambdaInstance(587225794, true,
                DownloadListItem(gp, titleState, ctx, subtitleState, noticeS, itemsS, loadS)))
            val tasks = gp.tasks
            // The row count comes from tasks.size, and each row's key and content type are taken
            // from the same tasks list, so they stay in step with it.
            scope.items(tasks.size, IndexedKey(KeySelector(21), 21, tasks), IndexedContentType(2, tasks),
                composableLambdaInstance(-632812321, true,
                    GroupTaskRowContent(tasks, ctx, titleState, noticeS, itemsS, loadS)))
        } else {
            scope.item(content = composableLambdaInstance(1124617817, true, DownloadMenuContent(itemsS, loadS, 0)))
            // The placeholder checks the items state, not members, so an empty items list shows it
            // even when member rows follow.
            if ((itemsS.value as List<*>).isEmpty()) scope.item(content = MemberListComposables.Empty)
            val tasks = members
            scope.items(tasks.size, IndexedKey(KeySelector(22), 22, tasks), IndexedContentType(3, tasks),
                composableLambdaInstance(-632812321, true,
                    ItemRowContentLambda(tasks, ctx, titleState, subtitleState, itemsS, noticeS, loadS)))
        }
        // Added last and only when the notice has a non-whitespace character; a notice of "  "
        // adds no item.
        if (!((noticeS.value as String).isBlank()))
            scope.item(content = composableLambdaInstance(411057515, true, ContentLambda3(5, noticeS)))
        return Unit
    }
}
