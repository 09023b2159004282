/*
 * Runs drag detection on a pointer input, giving the start, end, cancel and move callbacks one
 * shared FloatRef as their drag state. Only the end callback also gets onDragFinished.
 */
package app.download

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import app.common.Callback
import kotlin.jvm.internal.Ref

/**
 * 在指针输入中检测拖动手势，各回调共享同一个拖动状态。
 */
private class DragGestureHandler(
    private val onDragFinished: () -> Unit
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        val dragState = Ref.FloatRef()
        scope.detectDragGestures(
            onDragStart = ErrorHandler(3, dragState),
            onDragEnd = ApiCallback(dragState, 8, onDragFinished),
            onDragCancel = ConnectionCheck(0, dragState),
            onDrag = Callback(1, dragState)
        )
    }
}
