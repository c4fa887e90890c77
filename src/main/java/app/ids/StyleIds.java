/*
 * Holds twenty-one named int values as static non-final fields, declared in ascending order from
 * 2132017627 to 2132018390, with no methods.
 */
package app.ids;

/**
 * Abstract so it cannot be instantiated. Because nothing here is final, each field read happens at
 * run time and sees any earlier reassignment.
 */
public abstract class StyleIds {
    public static int style_7f1401db = 2132017627;
    public static int style_7f140242 = 2132017730;
    public static int style_7f140244 = 2132017732;
    public static int style_7f140279 = 2132017785;
    public static int style_7f140360 = 2132018016;
    public static int style_7f1403a9 = 2132018089;
    public static int style_7f1403b0 = 2132018096;
    public static int style_7f1403b1 = 2132018097;
    public static int style_7f14043f = 2132018239;
    public static int style_7f14046a = 2132018282;
    public static int style_7f140472 = 2132018290;
    public static int style_7f140480 = 2132018304;
    public static int style_7f140485 = 2132018309;
    public static int style_7f14048a = 2132018314;
    public static int style_7f14048b = 2132018315;
    public static int style_7f140492 = 2132018322;
    public static int style_7f140493 = 2132018323;
    public static int style_7f1404b6 = 2132018358;
    public static int style_7f1404b7 = 2132018359;
    public static int style_7f1404ce = 2132018382;
    public static int style_7f1404d6 = 2132018390;
}
