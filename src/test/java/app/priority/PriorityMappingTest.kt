/*
 * Checks that PriorityMapping turns each of three Priority values into its integer and back again,
 * and that an integer it does not map is rejected with IllegalArgumentException.
 */
package app.priority

import com.google.android.datatransport.Priority
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PriorityMappingTest {
    @Test
    fun mapsBothWaysAndRejectsUnknownValues() {
        for ((priority, value) in listOf(Priority.DEFAULT to 0, Priority.VERY_LOW to 1, Priority.HIGHEST to 2)) {
            assertEquals(value, PriorityMapping.getValue(priority))
            assertEquals(priority, PriorityMapping.getPriority(value))
        }
        // Three is one past the highest integer in the list above.
        assertThrows(IllegalArgumentException::class.java) { PriorityMapping.getPriority(3) }
    }
}
