package co.ab180.airbridge.internal.parser

/**
 * Fills a model from a key/value source: each constructor argument is the value under its field's
 * [ParsedKey], converted to the field's type. A missing value for a non-null primitive throws.
 */
internal abstract class ParserRule<T : Any>(private val type: Class<T>) {
    fun parse(source: Map<String, Any?>): T {
        val annotated = type.declaredFields.filter { it.isAnnotationPresent(ParsedKey::class.java) }
        // Declared fields come in no set order (ART sorts them by name), so the arguments follow the
        // constructor's parameter names.
        val constructor = type.declaredConstructors.single { it.parameterCount == annotated.size }
        val fields = constructor.parameters.map { parameter -> annotated.single { it.name == parameter.name } }
        val args = fields.map { field ->
            val key = field.getAnnotation(ParsedKey::class.java)!!.value
            val value = convert(source[key], field.type)
            require(value != null || !field.type.isPrimitive) { "No value for $key" }
            value
        }
        return type.cast(constructor.newInstance(*args.toTypedArray()))
    }

    private fun convert(value: Any?, target: Class<*>): Any? = when {
        value == null -> null
        target == String::class.java -> value.toString()
        target == Long::class.javaPrimitiveType || target == Long::class.javaObjectType ->
            (value as? Number)?.toLong() ?: value.toString().toLong()
        target == Int::class.javaPrimitiveType || target == Int::class.javaObjectType ->
            (value as? Number)?.toInt() ?: value.toString().toInt()
        target == Boolean::class.javaPrimitiveType || target == Boolean::class.javaObjectType ->
            value as? Boolean ?: (value.toString() == "true" || value.toString() == "1")
        else -> value
    }
}

internal object Parser {
    /** Parses [source] into [type] with the rule that its [RuleWith] names. */
    fun <T : Any> parse(type: Class<T>, source: Map<String, Any?>): T {
        val rule = type.getAnnotation(RuleWith::class.java)!!.value.java.getDeclaredConstructor().newInstance()
        @Suppress("UNCHECKED_CAST")
        return (rule as ParserRule<T>).parse(source)
    }
}
