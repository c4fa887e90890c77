/*
 * Lets code in this package name the REST verbs without qualifying ApiRequest.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiRequest

internal typealias HttpRequestMethod = ApiRequest.HttpRequestMethod
