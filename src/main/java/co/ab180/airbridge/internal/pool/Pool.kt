/*
 * Declares empty pool and holder contracts, each with a Component implementation.
 */
package co.ab180.airbridge.internal.pool

import co.ab180.airbridge.internal.Component

internal interface Pool
internal class PoolImpl : Component(), Pool

internal interface Holder
internal class HolderImpl : Component(), Holder
