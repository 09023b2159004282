/*
 * Splits a download into threadCount parts and waits for all of them. create stores the coroutine
 * scope in session. invokeSuspend then starts one ChunkDownloadCoroutine per index through async
 * and suspends on awaitAll, resuming through the stage-1 branch with the collected results. How
 * many parts run downloadPart at once is capped by the Semaphore's permits, not by threadCount.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.download

import android.content.Context
import kotlin.collections.collectionSizeOrDefault
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

import java.io.File
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Starts one job per part on the given scope. All parts share targetFile, resource and both
 * counters, and the result comes from awaitAll over the whole job list.
 */
class ParallelChunkCoroutine(
    val threadCount: Int,
    val resource: Semaphore,
    val appContext: Context,
    val url: String,
    val config: DownloadOptions,
    val targetFile: File,
    val progressCounter: AtomicLong,
    val totalCounter: AtomicLong,
    completion: Continuation<*>?,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    var stage: Int = 0
    /**
     * Holds the CoroutineScope passed to create; invokeSuspend casts it back before starting the
     * parts.
     */
    var session: Any? = null

    override fun create(o: Any?, completion: Continuation<*>): Continuation<Unit> {
        val copy = ParallelChunkCoroutine(
            threadCount,
            resource,
            appContext,
            url,
            config,
            targetFile,
            progressCounter,
            totalCounter,
            completion,
        )
        copy.session = o
        return copy
    }

    override operator fun invoke(o: Any?, o1: Any?): Any? =
        (create(o as CoroutineScope, o1 as Continuation<*>) as ParallelChunkCoroutine).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(o: Result<Any?>): Any? {
        val coroutineSingletons = COROUTINE_SUSPENDED
        val result: Any?
        if (stage != 0) {
            if (stage != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // On resume, the awaitAll outcome arrives in o. A failure is rethrown; otherwise the
            // list of part results is returned.
            o.getOrThrow()
            result = o.getOrNull()
        } else {
            o.getOrThrow()
            val scope = session as CoroutineScope
            // For example, threadCount 4 gives indices 0 to 3, and each part gets its own index
            // with partCount 4. The list starts with capacity 4. threadCount 0 starts no jobs, and
            // awaitAll yields an empty list.
            val parts = 0 until threadCount
            val jobs = ArrayList<Deferred<Any?>>(parts.collectionSizeOrDefault(10))
            val iterator = parts.iterator()
            while (iterator.hasNext()) {
                val index = iterator.nextInt()
                // With CoroutineStart.DEFAULT each job is scheduled at once, but its downloadPart
                // call still waits until that part gets a Semaphore permit.
                jobs.add(
                    scope.async(
                        EmptyCoroutineContext,
                        CoroutineStart.DEFAULT,
                        (
                        ChunkDownloadCoroutine(
                            resource,
                            appContext,
                            url,
                            config,
                            targetFile,
                            index,
                            threadCount,
                            progressCounter,
                            totalCounter,
                            null,
                        ) as suspend CoroutineScope.() -> Any?),
                    ),
                )
            }
            // stage is set before awaitAll starts, so a resume enters the restore branch. If any
            // part fails, awaitAll fails with that error.
            stage = 1
            result = suspend { jobs.awaitAll() }.startCoroutineUninterceptedOrReturn(this)
            if (result === coroutineSingletons) {
                return coroutineSingletons
            }
        }
        return result
    }
}
