package com.moengage.core.internal.utils

/**
 * Retrieves a value from the provided `value` function if a `condition` is met, 
 * otherwise returns the `default` value.
 *
 * @param condition The boolean condition to evaluate before retrieving a value.
 * If `true`, the `value` function is executed and its result is returned. 
 * If `false`, the `default` value is returned.
 * @param default An optional default value to return if the `condition` is `false`.
 * Defaults to `null`.
 * @param value A function that produces a value of type `T`. This function is 
 * executed only if the `condition` is `true`.
 * @return The result of the `value` function if the `condition` is `true`. 
 * Otherwise, returns the `default` value.
 */
internal inline fun <T> getIfOrDefault(
    condition: Boolean,
    default: T? = null,
    value: () -> T
): T? {
    // Being inline, value never runs when condition is false. The result stays nullable even for a
    // non-null T.
    return if (condition) {
        value()
    } else {
        default
    }
}
