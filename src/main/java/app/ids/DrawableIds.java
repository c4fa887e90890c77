/*
 * Holds eleven named int values as static non-final fields, declared in ascending numeric order
 * from 2131231265 to 2131231526; the class has no methods and cannot be instantiated.
 */
package app.ids;

public abstract class DrawableIds {
    public static int drawable_7f080221 = 2131231265;
    public static int drawable_7f08028d = 2131231373;
    public static int drawable_7f08029a = 2131231386;
    public static int drawable_7f08029c = 2131231388;
    public static int drawable_7f080302 = 2131231490;
    public static int drawable_7f080303 = 2131231491;
    public static int drawable_7f080304 = 2131231492;
    public static int drawable_7f08030d = 2131231501;
    public static int drawable_7f08030e = 2131231502;
    public static int drawable_7f080310 = 2131231504;
    public static int drawable_7f080326 = 2131231526;
}
