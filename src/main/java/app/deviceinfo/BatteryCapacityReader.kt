/*
 * Reads the battery's rated capacity through reflection on the hidden PowerProfile class and
 * returns it as text.
 */
package app.deviceinfo

import android.content.Context

class BatteryCapacityReader(
    private val contextHolder: ContextHolder
): () -> Any {
    override fun invoke(): Any {
        // Builds a PowerProfile from the held Context, calls getBatteryCapacity and stringifies
        // the Double, so 4000.0 becomes "4000.0"; a missing class or method throws.
        return Class
            .forName("com.android.internal.os.PowerProfile")
            .getConstructor(Context::class.java)
            .newInstance(contextHolder.context)
            .run { Class
                .forName("com.android.internal.os.PowerProfile")
                .getMethod("getBatteryCapacity")
                .invoke(this) as Double
            }.toString()
    }
}
