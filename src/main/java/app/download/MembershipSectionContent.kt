/*
 * Builds a membership panel and a download-group action row for Compose screens, and pauses a
 * group's downloads. MembershipSection shows a provider's tier and expiry and wires its bind, open
 * and refresh buttons to helpers that share the caller's busy and status states.
 * downloadGroupActions adds a single list item whose middle button is chosen from the live
 * progress map: pause when any task is active, open when one is completed, otherwise an empty
 * slot. Delete only stages the group in pendingDeleteGroup for whoever observes it.
 * pauseGroupDownloads pauses every task and then re-reads the stored task list.
 */
package app.download

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.download.AppConstants.formatCacheKey
import com.fenrotix.game.data.MembershipProviderDto
import kotlinx.coroutines.CoroutineScope

@Composable
fun MembershipSection(
    visible: Boolean,
    provider: MembershipProviderDto,
    scope: CoroutineScope,
    repository: PatreonAuthClient,
    onMessage: (String) -> Unit,
    context: Context,
    busy: MutableState<Boolean>,
    statusText: MutableState<String>
) {
    // The whole panel animates in and out as visible changes; the caller decides when it applies.
    AnimatedVisibility(visible = visible) {
        Column {
            Spacer(Modifier.height(14.dp))
            // A blank tier name is shown as a "no valid membership" placeholder rather than an
            // empty value.
            LabeledValue(
                label = "会员等级",
                value = if (provider.tierName.isBlank()) "暂无有效会员" else provider.tierName
            )
            LabeledValue(
                label = "有效期至",
                value = formatExpiryDate(provider.expireAt, provider.active)
            )
            Text(
                "爱发电权益会与其他平台中最高的会员权限合并。",
                modifier = Modifier.padding(top = 10.dp),
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Binding stays enabled when the account is already bound, which allows rebinding,
                // or when the provider reports canBind. The label switches to rebind once bound.
                Button(
                    onClick = {
                        startAifadianBinding(provider, scope, repository, onMessage, busy, statusText)
                    },
                    modifier = Modifier.weight(1f).testTag("user-aifadian-binding"),
                    enabled = provider.bound || provider.canBind
                ) {
                    Text(if (provider.bound) "重新绑定" else "绑定爱发电")
                }
                // This button needs both a bound account and a non-blank creator URL, so an empty
                // link cannot be clicked through to UriOpenAction.
                Button(
                    onClick = { UriOpenAction(context, provider.creatorUrl, 0).invoke() },
                    modifier = Modifier.weight(1f).testTag("user-open-aifadian"),
                    enabled = provider.bound && provider.creatorUrl.isNotBlank()
                ) {
                    Text("打开爱发电")
                }
            }
            // The refresh action is composed only for bound accounts.
            if (provider.bound) {
                Button(
                    onClick = {
                        refreshAifadianMembership(scope, repository, onMessage, busy, statusText)
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("user-refresh-aifadian")
                ) {
                    Text("刷新爱发电会员")
                }
            }
        }
    }
}

fun LazyListScope.downloadGroupActions(
    group: DownloadTaskGroup,
    statuses: MutableState<Map<String, DownloadFileProgress>>,
    context: Context,
    groupDetail: MutableState<DownloadTaskGroup?>,
    storedTasks: MutableState<List<StoredDownloadTask>>,
    statusMessage: MutableState<String?>,
    pendingDeleteGroup: MutableState<DownloadTaskGroup?>
) {
    item {
        // Each task is looked up by its cache key. A task with no progress entry counts as neither
        // active nor completed.
        val anyActive = group.tasks.any { task ->
            statuses.value[formatCacheKey(task)]?.isActive == true
        }
        // status 8: download completed
        val completedFile = group.tasks.firstOrNull { task ->
            statuses.value[formatCacheKey(task)]?.status == 8
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Button(
                onClick = { groupDetail.value = null },
                modifier = Modifier.weight(1f).testTag("download-group-back"),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp)
            ) {
                Text("←")
            }
            // Pause takes precedence over open. In a group with one task running and another
            // completed, anyActive is true, so only the pause button shows.
            if (anyActive) {
                Button(
                    onClick = {
                        pauseGroupDownloads(group, context, storedTasks, statusMessage)
                    },
                    modifier = Modifier.weight(1f).testTag("download-group-pause-all"),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp)
                ) {
                    Text("⏸")
                }
            } else if (completedFile != null) {
                Button(
                    onClick = { LinkUtils.openDownloadedFile(context, completedFile) },
                    modifier = Modifier.weight(1f).testTag("download-group-open-completed"),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp)
                ) {
                    Text("📂")
                }
            } else {
                // The spacer keeps three equal-weight slots, so the back and delete buttons keep
                // their widths when no middle action applies.
                Spacer(Modifier.weight(1f))
            }
            // Nothing is deleted here. The group is only recorded for a confirmation step
            // elsewhere.
            OutlinedButton(
                onClick = { pendingDeleteGroup.value = group },
                modifier = Modifier.weight(1f).testTag("download-group-delete"),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp)
            ) {
                Text("🗑")
            }
        }
    }
}

/** Pauses the group's running downloads (as the user's own pause) and shows the list as stored. */
fun pauseGroupDownloads(
    group: DownloadTaskGroup,
    context: Context,
    storedTasks: MutableState<List<StoredDownloadTask>>,
    statusMessage: MutableState<String?>,
) {
    // Every task in the group is passed to pauseDownload, not just the active ones, with the same
    // flag for each.
    group.tasks.forEach { task -> AppConstants.pauseDownload(context, task, true) }
    // The list is re-read from DownloadStore after all pause calls return, rather than patched in
    // memory.
    storedTasks.value = DownloadStore.load(context)
    statusMessage.value = "已暂停当前游戏的下载"
}
