package text

/**
 * Anything that can give its text as a String.
 */
interface TextSource {
    /**
     * Gives the whole text at once as one String.
     */
    fun text(): String
}
