/*
 * Collects named int values as public static fields of an abstract class that declares no instance
 * state and no methods. The fields are plain ints rather than final constants, so each read goes
 * to the field at run time, and an assignment anywhere changes what all later readers get.
 */
package app.ids;

public abstract class DimenIds {
    /**
     * The fields from here down to 2131166015 all hold higher values than the ascending run that
     * closes the class, which ends at 2131165815, so the largest values sit at the top.
     */
    public static int dimen_7f070278 = 2131165816;
    public static int dimen_7f070279 = 2131165817;
    public static int dimen_7f07027a = 2131165818;
    public static int dimen_7f07027e = 2131165822;
    public static int dimen_7f07027f = 2131165823;
    public static int dimen_7f0702b4 = 2131165876;
    public static int dimen_7f0702b5 = 2131165877;
    public static int dimen_7f0702b7 = 2131165879;
    public static int dimen_7f0702bb = 2131165883;
    public static int dimen_7f0702bc = 2131165884;
    public static int dimen_7f0702bd = 2131165885;
    public static int dimen_7f0702c9 = 2131165897;
    public static int dimen_7f0702ca = 2131165898;
    public static int dimen_7f0702cb = 2131165899;
    public static int dimen_7f0702cc = 2131165900;
    public static int dimen_7f0702cd = 2131165901;
    public static int dimen_7f0702e3 = 2131165923;
    public static int dimen_7f0702e5 = 2131165925;
    public static int dimen_7f070302 = 2131165954;
    public static int dimen_7f070316 = 2131165974;
    public static int dimen_7f07031b = 2131165979;
    public static int dimen_7f070321 = 2131165985;
    public static int dimen_7f070324 = 2131165988;
    public static int dimen_7f070331 = 2131166001;
    public static int dimen_7f07033e = 2131166014;
    public static int dimen_7f07033f = 2131166015;
    /**
     * From here the order interleaves: 2131165313, then 2131166016, then 2131165323, then
     * 2131166017, before an ascending run resumes at 2131165338. Declaration order and numeric
     * order therefore differ.
     */
    public static int dimen_7f070081 = 2131165313;
    public static int dimen_7f070340 = 2131166016;
    public static int dimen_7f07008b = 2131165323;
    public static int dimen_7f070341 = 2131166017;
    public static int dimen_7f07009a = 2131165338;
    public static int dimen_7f07009b = 2131165339;
    public static int dimen_7f0700a1 = 2131165345;
    public static int dimen_7f0700e6 = 2131165414;
    public static int dimen_7f0700e7 = 2131165415;
    public static int dimen_7f0700ea = 2131165418;
    public static int dimen_7f0700eb = 2131165419;
    public static int dimen_7f0700ec = 2131165420;
    public static int dimen_7f070127 = 2131165479;
    public static int dimen_7f070129 = 2131165481;
    public static int dimen_7f07012b = 2131165483;
    public static int dimen_7f07012c = 2131165484;
    public static int dimen_7f070187 = 2131165575;
    public static int dimen_7f070261 = 2131165793;
    public static int dimen_7f070262 = 2131165794;
    public static int dimen_7f070263 = 2131165795;
    public static int dimen_7f070269 = 2131165801;
    public static int dimen_7f070271 = 2131165809;
    public static int dimen_7f070272 = 2131165810;
    public static int dimen_7f070273 = 2131165811;
    public static int dimen_7f070274 = 2131165812;
    public static int dimen_7f070275 = 2131165813;
    public static int dimen_7f070276 = 2131165814;
    public static int dimen_7f070277 = 2131165815;
}
