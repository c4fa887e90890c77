package co.ab180.airbridge.internal.parser

import kotlin.reflect.KClass

/**
 * The rule that parses a model.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class RuleWith(val value: KClass<out ParserRule<*>>)
