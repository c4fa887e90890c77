/*
 * Reports how many processors the Java runtime can currently use.
 */
package app.deviceinfo

object CpuCountReader: () -> Any {
    override fun invoke(): Any {
        return Runtime.getRuntime().availableProcessors()
    }
}
