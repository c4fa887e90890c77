/*
 * Builds dotted event names, e.g. directCallType("ended") gives "sendbird.call.direct.ended".
 */
package com.sendbird.calls.reactnative

fun defaultType(type: String) = "sendbird.call.default.$type"
fun directCallType(type: String) = "sendbird.call.direct.$type"
fun groupCallType(type: String) = "sendbird.call.group.$type"
