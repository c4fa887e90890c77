/*
 * Holds a flat set of named int values as public static fields of one class, with no methods and
 * no logic, so every use elsewhere is a plain field read. The fields are not final, so they are
 * not compile-time constants. Readers fetch the current value at run time, and any code with
 * access can reassign one, which every later reader then sees.
 */
package app.ids;

/**
 * Declared abstract with no abstract members, so it cannot be instantiated but adds no contract;
 * the fields are reached through the class name alone.
 */
public abstract class AttrIds {
    public static int attr_7f040389 = 2130969481;
    public static int attr_7f04038b = 2130969483;
    public static int attr_7f04038d = 2130969485;
    public static int attr_7f04038e = 2130969486;
    public static int attr_7f04038f = 2130969487;
    public static int attr_7f040394 = 2130969492;
    public static int attr_7f040395 = 2130969493;
    public static int attr_7f040397 = 2130969495;
    public static int attr_7f04039a = 2130969498;
    public static int attr_7f0403b6 = 2130969526;
    public static int attr_7f040406 = 2130969606;
    public static int attr_7f04047a = 2130969722;
    public static int attr_7f040495 = 2130969749;
    public static int attr_7f040496 = 2130969750;
    public static int attr_7f0404ef = 2130969839;
    public static int attr_7f04050d = 2130969869;
    public static int attr_7f040518 = 2130969880;
    public static int attr_7f04054a = 2130969930;
    /**
     * Declaration order is not numeric order: this value, 2130968650, is below the 2130969481 that
     * opens the class, so nothing should depend on the fields being sorted.
     */
    public static int attr_7f04004a = 2130968650;
    public static int attr_7f040092 = 2130968722;
    public static int attr_7f040095 = 2130968725;
    public static int attr_7f0400cc = 2130968780;
    public static int attr_7f0400ea = 2130968810;
    public static int attr_7f0400ee = 2130968814;
    public static int attr_7f040112 = 2130968850;
    public static int attr_7f040113 = 2130968851;
    public static int attr_7f040115 = 2130968853;
    public static int attr_7f040125 = 2130968869;
    public static int attr_7f04012e = 2130968878;
    public static int attr_7f040135 = 2130968885;
    public static int attr_7f04013c = 2130968892;
    public static int attr_7f0401d8 = 2130969048;
    public static int attr_7f0401da = 2130969050;
    public static int attr_7f0401db = 2130969051;
    public static int attr_7f0401dc = 2130969052;
    public static int attr_7f0401de = 2130969054;
    public static int attr_7f040290 = 2130969232;
    public static int attr_7f040291 = 2130969233;
    public static int attr_7f04032d = 2130969389;
    public static int attr_7f04032e = 2130969390;
    public static int attr_7f04033b = 2130969403;
    public static int attr_7f040343 = 2130969411;
    public static int attr_7f040351 = 2130969425;
    public static int attr_7f040385 = 2130969477;
}
