package com.moengage.core.internal.rest

/** A request in the interceptor chain, with its response once the call is made. */
class InterceptorRequest(val request: Request, val response: NetworkResponse? = null)

/** What the rest of the chain gave back. */
class InterceptorResponse(val response: NetworkResponse)
