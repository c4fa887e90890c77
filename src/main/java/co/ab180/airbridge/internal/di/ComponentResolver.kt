package co.ab180.airbridge.internal.di

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Resolves instances by type from the registered scopes.
 */
internal class ComponentResolver {
    private val scopes = CopyOnWriteArrayList<Scope>()

    fun register(scope: Scope) {
        scopes += scope
    }

    fun unregister(scope: Scope) {
        scopes -= scope
    }

    fun <T : Any> get(type: Class<T>): T =
        resolveAll(type).firstOrNull() ?: throw IllegalStateException("No binding for ${type.name}")

    inline fun <reified T : Any> get(): T = get(T::class.java)

    inline operator fun <reified T : Any> invoke(): T = get(T::class.java)

    /** Every instance bound under [type], made now if not yet made. */
    fun <T : Any> resolveAll(type: Class<T>): List<T> =
        scopes.flatMap { it.bindings }
            .filter { binding -> binding.types.any { it.java == type } }
            .map { type.cast(it.instance)!! }
}

internal object ContainerBuilder {
    class Builder(val resolver: ComponentResolver) {
        fun register(vararg scopes: Scope) = scopes.forEach(resolver::register)
    }

    /** Builds the SDK's container; [ServiceLocator] resolves from the newest one. */
    fun build(block: Builder.() -> Unit): ComponentResolver =
        ComponentResolver().also {
            Builder(it).block()
            ServiceLocator.resolver = it
        }
}

/**
 * Lazy lookups into the SDK's container, for classes that the container itself makes.
 */
internal object ServiceLocator {
    @Volatile
    var resolver: ComponentResolver? = null

    fun <T : Any> inject(type: Class<T>): Lazy<T> =
        lazy { checkNotNull(resolver) { "The SDK is not initialised" }.get(type) }
}
