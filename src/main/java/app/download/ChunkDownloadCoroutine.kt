/*
 * Runs one part of a chunked download as a suspendable step. It waits for a permit from the shared
 * Semaphore, calls ChunkDownloader.downloadPart for its part index, and returns the permit when
 * that call ends. ParallelChunkCoroutine creates one instance per part and hands it to async. The
 * var fields hold copies of the constructor values so the body can pick up where it left off after
 * acquire suspends.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.download

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore

import java.io.File
import java.util.concurrent.atomic.AtomicLong

class ChunkDownloadCoroutine(
    val resource: Semaphore,
    val context2: Context,
    val url2: String,
    val config2: DownloadOptions,
    val targetFile: File,
    val partIndex: Int,
    val partCount: Int,
    val progressCounter: AtomicLong,
    val totalCounter: AtomicLong,
    completion: Continuation<*>?,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    var heldResource: Semaphore? = null
    var savedContext: Context? = null
    var url: String? = null
    var config: DownloadOptions? = null
    var outputFile: File? = null
    var downloaded: AtomicLong? = null
    var total: AtomicLong? = null
    var currentPart: Int = 0
    var currentCount: Int = 0
    /**
     * stage is 0 before the first run and 1 once acquire has been started; any other value makes
     * invokeSuspend throw.
     */
    var stage: Int = 0

    /**
     * The incoming scope is ignored, because the copy only needs the constructor values.
     */
    override fun create(o: Any?, completion: Continuation<*>): Continuation<Unit> =
        ChunkDownloadCoroutine(
            resource,
            context2,
            url2,
            config2,
            targetFile,
            partIndex,
            partCount,
            progressCounter,
            totalCounter,
            completion,
        )

    override fun invoke(o: Any?, o1: Any?): Any? =
        (create(o as CoroutineScope, o1 as Continuation<*>) as ChunkDownloadCoroutine).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(o: Result<Any?>): Any? {
        val coroutineSingletons = COROUTINE_SUSPENDED
        val permits: Semaphore
        val count: Int
        val ctx: Context
        val totalBytes: AtomicLong
        val options: DownloadOptions
        val index: Int
        val link: String
        val downloadedBytes: AtomicLong
        val file: File
        if (stage != 0) {
            if (stage != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // This is the resume after acquire suspended: locals are restored from the fields
            // saved at stage 0. A failed acquire is rethrown by getOrThrow before the try, so no
            // permit is released for it.
            count = currentCount
            index = currentPart
            totalBytes = total!!
            downloadedBytes = downloaded!!
            file = outputFile!!
            options = config!!
            link = url!!
            ctx = savedContext!!
            permits = heldResource!!
            o.getOrThrow()
        } else {
            o.getOrThrow()
            val semaphore = resource
            heldResource = semaphore
            ctx = context2
            savedContext = ctx
            link = url2
            url = link
            options = config2
            config = options
            file = targetFile
            outputFile = file
            downloadedBytes = progressCounter
            downloaded = downloadedBytes
            totalBytes = totalCounter
            total = totalBytes
            index = partIndex
            currentPart = index
            count = partCount
            currentCount = count
            // stage is set to 1 before acquire starts, so a later resume takes the restore branch
            // instead of starting over.
            stage = 1
            if (suspend { semaphore.acquire() }.startCoroutineUninterceptedOrReturn(this) === coroutineSingletons) {
                return coroutineSingletons
            }
            permits = semaphore
        }
        // The finally block returns the permit whether downloadPart completes or throws, so a
        // failed part does not lower the number of parts that may run at once.
        try {
            ChunkDownloader.downloadPart(ctx, link, options, file, index, count, downloadedBytes, totalBytes)
        } finally {
            permits.release()
        }
        return Unit
    }
}
