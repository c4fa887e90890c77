package co.ab180.airbridge.internal.parser

/**
 * The key that a model field is read from.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class ParsedKey(val value: String)
