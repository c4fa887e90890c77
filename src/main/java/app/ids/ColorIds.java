/*
 * Holds one named int value as a mutable static field.
 */
package app.ids;

public abstract class ColorIds {
    public static int color_7f0b0039 = 2131427385;
}
