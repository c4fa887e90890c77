package com.sendbird.calls

/**
 * To specify a range of a particular attribute
 * @constructor private to hide the constructor
 */
class Range private constructor(
    /**
     * Returns the minimum endpoint of this range. Returns null to represent
     * negative infinity as the minimum endpoint of this range.
     */
    internal val lowerBound: Long? = null,

    /**
     * Returns the maximum endpoint of this range. Returns null to represent
     * positive infinity as the maximum endpoint of this range.
     */
    internal val upperBound: Long? = null
) {
    /**
     * A null bound leaves that side open, and every bound given is inclusive. For example,
     * greaterThanOrEqualTo(5) holds lowerBound 5 and upperBound null, so it covers 5 and above.
     * lessThanOrEqualTo(9) covers 9 and below. Because the constructor is private, a range with
     * both bounds null cannot be built.
     */
    companion object {
        /**
         * Returns a range from the specified finite `lowerBound` (inclusive)
         * to the specified finite `upperBound` (inclusive).
         * @param lowerBound the minimum endpoint of this range.
         * @param upperBound the maximum endpoint of this range.
         * @return a range from the specified finite `lowerBound` (inclusive)
         * to the specified finite `upperBound` (inclusive)
         */
        @JvmStatic
        fun range(lowerBound: Long, upperBound: Long) = Range(lowerBound, upperBound)

        /**
         * Returns a range of all values greater than or equal to the specified
         * finite `lowerBound`.
         * @param lowerBound the minimum endpoint of this range.
         * @return a range of all values greater than or equal to the specified
         * finite `lowerBound`
         */
        @JvmStatic
        fun greaterThanOrEqualTo(lowerBound: Long) = Range(lowerBound)

        /**
         * Returns a range of all values less than or equal to the specified
         * finite `upperBound`.
         * @param upperBound the maximum endpoint of this range.
         * @return a range of all values less than or equal to the specified
         * finite `upperBound`
         */
        @JvmStatic
        fun lessThanOrEqualTo(upperBound: Long) = Range(upperBound = upperBound)
    }
}
