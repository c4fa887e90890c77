/*
 * Groups six named int values as static, non-final fields that callers read through the class
 * name.
 */
package app.ids;

public abstract class BoolIds {
    public static int bool_7f0600a8 = 2131099816;
    public static int bool_7f060342 = 2131100482;
    public static int bool_7f06036c = 2131100524;
    public static int bool_7f060387 = 2131100551;
    public static int bool_7f060388 = 2131100552;
    public static int bool_7f06038b = 2131100555;
}
