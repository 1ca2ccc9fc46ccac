// Stand-in for anko-commons' doAsync (org.jetbrains.anko, not served by Maven Central): runs the
// task on a shared background executor; an exception ends up in the returned Future.
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val ankoExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: () -> Unit): Future<Unit> = ankoExecutor.submit<Unit> { task() }
