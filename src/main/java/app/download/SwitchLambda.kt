/*
 * Packs several unrelated actions into one function object: i selects the action, value is the
 * captured data and receiver is the call argument. Each action casts both to the types it expects,
 * so a mismatched pairing throws ClassCastException. Most actions return Unit, but 6 returns a DTO
 * or null and 7 returns an Int. Any i above 7 marks the ReadState as failed.
 */
package app.download

import android.database.Cursor
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.api.parseGameResource
import app.cache.ReadState
import com.fenrotix.game.data.GamePostDto
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModuleCollector
import okhttp3.Response

class SwitchLambda(
    val i: Int,
    val value: Any?
) : (Any?) -> Any? {
    override operator fun invoke(receiver: Any?): Any? {
        when (i) {
            0 -> {
                // 只保留数字，最多取 6 位
                val rawCode = receiver as String
                // For example "12-34 5678" becomes "123456"; fewer than six digits are passed on
                // as they are.
                val finalCode = rawCode.filter { it.isDigit() }.take(6)
                (value as (String) -> Unit).invoke(finalCode)
                return Unit
            }
            1 -> {
                // 将文件内容复制到目标流
                val output = receiver as FileOutputStream
                FileInputStream(value as File).use {
                    // use closes only the file stream; the output stream stays open for the
                    // caller.
                    it.copyTo(output, bufferSize = 8 * 1024)
                }
                return Unit
            }
            2 -> {
                // LazyRow 内容：每个标签一项
                val scope = receiver as LazyListScope
                val tags = (value as GamePostDto).tags
                scope.items(tags) { tag ->
                    TagChip(tag)
                }
                return Unit
            }
            3 -> {
                // 重置捕获的浮点值
                (value as Ref.FloatRef).element = 0f
                return Unit
            }
            4 -> {
                // 忽略布尔参数，直接调用回调
                (value as () -> Unit).invoke()
                return Unit
            }
            // A response with no body throws at body!!. As in case 1, only the input stream is
            // closed.
            5 -> {
                // 将响应体写入目标流
                val output = receiver as FileOutputStream
                (value as Response).body!!.byteStream().use { input ->
                    input.copyTo(output, bufferSize = 8 * 1024)
                }
                return Unit
            }
            6 -> {
                // Regex 匹配并解析 JSON 为 DTO
                val match = receiver as MatchResult
                // A group that is not a valid JSON string literal yields null here instead of
                // throwing.
                val jsonStr = runCatching {
                    Json.decodeFromString<String>(match.groupValues[1])
                }.getOrNull()

                return jsonStr?.let {
                    // Disabled resources also come back as null, so callers get only enabled DTOs.
                    parseGameResource(it, value as Int?).takeIf { dto -> dto.enabled }
                }
            }
            // getColumnIndex returns -1 when the cursor has no column with that name.
            7 -> {
                // Cursor 获取列索引
                return (value as Cursor).getColumnIndex(receiver as String)
            }
            else -> {
                // 写入出错时只做标记
                (value as ReadState).failed = true
                return Unit
            }
        }
    }
}
