package co.ab180.airbridge.internal.installreferrer

import co.ab180.airbridge.internal.Component

internal interface ReferrerClient
internal class GoogleReferrerClient : Component(), ReferrerClient

internal interface ReferrerConnection
internal class ReferrerConnectionImpl : Component(), ReferrerConnection

internal interface ReferrerFetcher
internal class ReferrerFetcherImpl : ReferrerFetcher

internal interface ReferrerResolver
internal class ReferrerResolverImpl : ReferrerResolver
