/*
 * Pairs an Action with the flag and data map kept by BaseData, and prints all three when logged.
 */
package com.moengage.core.internal.notifier.action

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.notifier.BaseData

internal class ActionData(
  val action: Action,
  shouldHandleSync: Boolean,
  data: Data,
) : BaseData(shouldHandleSync, data) {

  override fun toString(): String {
    return "ActionData(action=$action, shouldHandleSync=$shouldHandleAsync, data=$data)"
  }
}
