/*
 * Holds nineteen named int values as static non-final fields, listed in ascending order from
 * 2131558444 to 2131558527, with no behavior of its own.
 */
package app.ids;

/**
 * Abstract only to block instantiation. The fields are not final, so code that reads them gets the
 * value current at that moment rather than one fixed at compile time.
 */
public abstract class LayoutIds {
    public static int layout_7f0d002c = 2131558444;
    public static int layout_7f0d0037 = 2131558455;
    public static int layout_7f0d0038 = 2131558456;
    public static int layout_7f0d0039 = 2131558457;
    public static int layout_7f0d0052 = 2131558482;
    public static int layout_7f0d0053 = 2131558483;
    public static int layout_7f0d0054 = 2131558484;
    public static int layout_7f0d0056 = 2131558486;
    public static int layout_7f0d0057 = 2131558487;
    public static int layout_7f0d0058 = 2131558488;
    public static int layout_7f0d006f = 2131558511;
    public static int layout_7f0d0070 = 2131558512;
    public static int layout_7f0d0071 = 2131558513;
    public static int layout_7f0d0073 = 2131558515;
    public static int layout_7f0d0075 = 2131558517;
    public static int layout_7f0d0078 = 2131558520;
    public static int layout_7f0d0079 = 2131558521;
    public static int layout_7f0d007e = 2131558526;
    public static int layout_7f0d007f = 2131558527;
}
