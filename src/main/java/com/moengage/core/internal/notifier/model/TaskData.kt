/*
 * Task input is either empty, or a job tag with a single-instance flag.
 */
package com.moengage.core.internal.notifier.model

sealed class TaskData {
  internal class EmptyTaskData : TaskData()
  internal data class JobTaskData(
    val jobTag: String,
    val isSingleInstanceJob: Boolean
  ) : TaskData()
}
