/*
 * Checks under Robolectric what each device info reader returns. Each test first sets up shadowed
 * system services, Build fields or file systems, then invokes the reader through its holder and
 * compares the text it builds. Lists are expected in sorted order with pipe separators, and fields
 * within an entry are separated by colons.
 */
package app.deviceinfo

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.fingerprint.FingerprintManager
import android.hardware.input.InputManager
import android.os.Build
import android.os.StatFs
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowInputDevice
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class DeviceInfoReadersTest {
    private val context = RuntimeEnvironment.getApplication() as Context

    @Test
    fun readsAbiCpuAndMemory() {
        // Replaces the ABI list so that the expected value is its first entry.
        ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_ABIS", arrayOf("arm64-v8a", "x86_64"))
        assertEquals("arm64-v8a", AbiReader())
        assertEquals(Runtime.getRuntime().availableProcessors(), CpuCountReader())
        // CPU info is checked only for a processor:0 entry among its pipe-separated parts, since
        // the rest depends on the host.
        assertTrue((CpuInfoReader() as String).split("|").contains("processor:0"))

        val activityManager = context.getSystemService(ActivityManager::class.java)!!
        // Total memory is fed through the shadow, so the reader must return exactly this value as
        // a Long.
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8_000_000_000 })
        assertEquals(8_000_000_000L, TotalMemoryReader(ActivityManagerHolder(activityManager))())
    }

    @Test
    fun readsStorageSizes() {
        // Registers a total block count for each path. The expected sizes are that count times the
        // shadow's block size, not the free or available blocks.
        ShadowStatFs.registerStats("/internal", 1_000_000, 10, 10)
        ShadowStatFs.registerStats("/external", 2_000, 10, 10)
        val stats = StorageStats(StatFs("/internal"), StatFs("/external"))
        assertEquals(1_000_000L * ShadowStatFs.BLOCK_SIZE, InternalStorageSizeReader(stats)())
        assertEquals(2_000L * ShadowStatFs.BLOCK_SIZE, ExternalStorageSizeReader(stats)())
    }

    @Test
    fun listsSensorsByTypeThenName() {
        val sensorManager = context.getSystemService(SensorManager::class.java)!!
        // Added out of order so that the expected text proves sorting: accelerometer (type 1)
        // before gyroscope (type 4), then Accel A before Accel B by name.
        for ((type, name) in listOf(Sensor.TYPE_GYROSCOPE to "Gyro", Sensor.TYPE_ACCELEROMETER to "Accel B",
                Sensor.TYPE_ACCELEROMETER to "Accel A")) {
            val sensor = ShadowSensor.newInstance(type)
            shadowOf(sensor).setName(name)
            // The vendor is set through its private field, and each entry is expected as
            // name:vendor.
            ReflectionHelpers.setField(sensor, "mVendor", "Acme")
            shadowOf(sensorManager).addSensor(sensor)
        }
        assertEquals("Accel A:Acme|Accel B:Acme|Gyro:Acme", SensorListReader(SensorManagerHolder(sensorManager))())
    }

    @Test
    fun listsCamerasAndInputDevices() {
        // Camera 1 is added before camera 0, yet the expected text is ordered by id, with each
        // entry as id:facing:orientation.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val sensorManager = context.getSystemService(SensorManager::class.java)!!
        assertEquals("0:back:90|1:front:270", CameraInfoReader(SensorManagerHolder(sensorManager))())

        val inputManager = context.getSystemService(InputManager::class.java)!!
        val keyboard = ShadowInputDevice.makeInputDeviceNamed("Keyboard")
        Shadow.extract<ShadowInputDevice>(keyboard).setVendorId(1234)
        shadowOf(inputManager).addInputDevice(keyboard)
        // An input device is expected as its name and vendor id.
        assertEquals("Keyboard:1234", InputDeviceListReader(InputManagerHolder(inputManager))())
    }

    @Test
    fun readsFingerprintState() {
        // With the fingerprint feature on, the result depends only on the shadow's state: no
        // hardware gives not_supported, hardware without enrolled fingerprints gives supported,
        // and enrolled fingerprints give enabled.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val shadow = Shadow.extract<ShadowFingerprintManager>(context.getSystemService(FingerprintManager::class.java))
        val reader = FingerprintStatusReader(FingerprintManagerHolder(FingerprintManagerCompat.from(context)))
        shadow.setIsHardwareDetected(false)
        assertEquals("not_supported", reader())
        shadow.setIsHardwareDetected(true)
        shadow.setHasEnrolledFingerprints(false)
        assertEquals("supported", reader())
        shadow.setHasEnrolledFingerprints(true)
        assertEquals("enabled", reader())
    }

    @Test
    fun readsBatteryCapacityFromPowerProfile() {
        (BatteryCapacityReader(ContextHolder(context))() as String).toDouble()
    }
}
