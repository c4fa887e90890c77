/*
 * Keeps a fixed two-way table between transport Priority constants and small integers. The static
 * initializer fills it once, and the two lookup methods read it. valueByPriority maps a Priority
 * to its int, and priorityByValue is its inverse built from the same entries, so the two agree.
 * Any lookup outside the three listed entries throws.
 */
package app.priority;

import com.google.android.datatransport.Priority;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

/**
 * Maps {@link Priority} to integer values.
 */
public abstract class PriorityMapping {
    private static SparseArray priorityByValue = new SparseArray();
    private static HashMap valueByPriority = new HashMap();

    /**
     * This mapping is as follows: <ul> <li> {@link Priority#DEFAULT}: 0 <li> {@link Priority#VERY_LOW}: 1 <li>
     * {@link Priority#HIGHEST}: 2 </ul>
     */
    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);
        // HashMap key order is unspecified; append still places keys that arrive out of order
        // correctly, only more slowly.
        for (Priority priority : (Set<Priority>) valueByPriority.keySet()) {
            priorityByValue.append(
                    (Integer) valueByPriority.get(priority), priority);
        }
    }

    public static int getValue(Priority priority) {
        Integer value = (Integer) valueByPriority.get(priority);
        if (value == null) {
            throw new IllegalStateException(
                    "PriorityMapping is missing known Priority value " + priority);
        }

        return value.intValue();
    }

    public static Priority getPriority(int value) {
        Priority priority = (Priority) priorityByValue.get(value);
        if (priority == null) {
            throw new IllegalArgumentException(
                    "Unknown Priority for value " + value);
        }

        return priority;
    }
}
