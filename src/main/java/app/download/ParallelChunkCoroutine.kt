package app.download

import android.content.Context

import java.io.File
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Starts one job per part on the given scope. All parts share targetFile, resource and both
 * counters, and the result comes from D2.E_2.d over the whole job list.
 */
class ParallelChunkCoroutine(
    val threadCount: Int,
    val resource: L2.i_2,
    val context: Context,
    val url: String,
    val config: DownloadOptions,
    val targetFile: File,
    val progressCounter: AtomicLong,
    val totalCounter: AtomicLong,
    completion: j2.d_2?,
) : l2.i_2(2, completion), s2.e_2 {
    var stage: Int = 0
    var session: Any? = null

    override fun create(o: Any?, completion: j2.d_2): j2.d_2 {
        val copy = ParallelChunkCoroutine(
            threadCount,
            resource,
            context,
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
        (create(o as D2.B_2, o1 as j2.d_2) as ParallelChunkCoroutine).invokeSuspend(f2.D_2.a)

    override fun invokeSuspend(o: Any?): Any? {
        val coroutineSingletons = k2.a_2.COROUTINE_SUSPENDED
        val result: Any?
        if (stage != 0) {
            if (stage != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            n0.c_2.M(o)
            result = o
        } else {
            n0.c_2.M(o)
            val scope = session as D2.B_2
            // Each element of parts becomes one part index, and every part receives threadCount as
            // its part count.
            val parts = q2.a_2.t(0, threadCount)
            val jobs = ArrayList<Any?>(g2.p_2.l0(parts, 10))
            val iterator = parts.iterator() as x2.c_2
            while (iterator.f) {
                val index = iterator.a()
                jobs.add(
                    D2.E_2.c(
                        scope,
                        null,
                        null,
                        ChunkDownloadCoroutine(
                            resource,
                            context,
                            url,
                            config,
                            targetFile,
                            index,
                            threadCount,
                            progressCounter,
                            totalCounter,
                            null,
                        ),
                        3,
                    ),
                )
            }
            // stage is set before waiting, so a resume returns the joined result instead of
            // starting the jobs again.
            stage = 1
            result = D2.E_2.d(jobs, this)
            if (result === coroutineSingletons) {
                return coroutineSingletons
            }
        }
        return result
    }
}
