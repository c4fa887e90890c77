/*
 * Pairs an AppState with the async-handling flag and data map kept by BaseData; toString gives the
 * text the notifiers log.
 */
package com.moengage.core.internal.notifier.appstate

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.notifier.BaseData

internal class AppStateData(
  val state: AppState,
  shouldHandleAsync: Boolean,
  data: Data,
) : BaseData(shouldHandleAsync, data) {

  override fun toString(): String {
    return "AppStateData(state=$state, shouldHandleAsync=$shouldHandleAsync, data=$data)"
  }
}
