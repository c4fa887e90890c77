/*
 * Describes each input device as name:vendorId, sorted and joined with | into one string.
 */
package app.deviceinfo

class InputDeviceListReader(
    private val inputManagerHolder: InputManagerHolder
): () -> Any {
    override fun invoke(): Any {
        // Devices are looked up by the ids InputManager reports at call time.
        return inputManagerHolder.inputDeviceManager.run {
            inputDeviceIds.map {
                getInputDevice(it)!!.run {
                    "${name}:${vendorId}"
                }
            }
        }.sorted().joinToString("|")
    }
}
