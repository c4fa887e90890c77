package co.ab180.airbridge.internal.di

import kotlin.reflect.KClass

/**
 * One lazily made instance, resolvable under its own type and any added with [toAll].
 */
internal class Binding(type: KClass<*>, provider: () -> Any) {
    val types = mutableListOf<KClass<*>>(type)
    val instance: Any by lazy(provider)
}

/**
 * A set of bindings registered and unregistered together.
 */
internal class Scope(val bindings: List<Binding>)

internal class ScopeBuilder {
    val bindings = mutableListOf<Binding>()

    inline fun <reified T : Any> bind(instance: T): Binding = bind(T::class) { instance }

    inline fun <reified T : Any> bind(noinline provider: () -> T): Binding = bind(T::class, provider)

    fun bind(type: KClass<*>, provider: () -> Any): Binding = Binding(type, provider).also { bindings += it }
}

internal fun build(block: ScopeBuilder.() -> Unit): Scope = Scope(ScopeBuilder().apply(block).bindings)

internal infix fun Binding.toAll(types: Array<out KClass<*>>) {
    this.types += types
}
