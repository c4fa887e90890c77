/*
 * Holds twenty-three named int values as static non-final fields, in ascending order from
 * 2131951687 to 2131952127; callers read them through the class name.
 */
package app.ids;

/**
 * The fields are not final, so they are not inlined into callers, and a reassignment anywhere is
 * visible to every later read.
 */
public abstract class StringIds {
    public static int string_7f130047 = 2131951687;
    public static int string_7f130071 = 2131951729;
    public static int string_7f130072 = 2131951730;
    public static int string_7f130073 = 2131951731;
    public static int string_7f130074 = 2131951732;
    public static int string_7f1300bf = 2131951807;
    public static int string_7f130109 = 2131951881;
    public static int string_7f1301af = 2131952047;
    public static int string_7f1301b0 = 2131952048;
    public static int string_7f1301b1 = 2131952049;
    public static int string_7f1301b2 = 2131952050;
    public static int string_7f1301bf = 2131952063;
    public static int string_7f1301c0 = 2131952064;
    public static int string_7f1301c5 = 2131952069;
    public static int string_7f1301c6 = 2131952070;
    public static int string_7f1301ce = 2131952078;
    public static int string_7f1301d5 = 2131952085;
    public static int string_7f1301d6 = 2131952086;
    public static int string_7f1301d7 = 2131952087;
    public static int string_7f1301d8 = 2131952088;
    public static int string_7f1301d9 = 2131952089;
    public static int string_7f1301e9 = 2131952105;
    public static int string_7f1301ff = 2131952127;
}
