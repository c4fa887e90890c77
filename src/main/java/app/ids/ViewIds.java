/*
 * Holds forty-five named int values as public static fields of an abstract class with no methods.
 * The fields are not final, so they are read at run time rather than inlined, and an assignment by
 * any code changes the value every later reader sees.
 */
package app.ids;

/**
 * Abstract with no abstract members, so it serves only as a namespace for the fields below and
 * cannot be instantiated.
 */
public abstract class ViewIds {
    public static int view_7f0a01ae = 2131362222;
    public static int view_7f0a01af = 2131362223;
    public static int view_7f0a01b2 = 2131362226;
    public static int view_7f0a01b9 = 2131362233;
    public static int view_7f0a01bb = 2131362235;
    public static int view_7f0a01bf = 2131362239;
    public static int view_7f0a0230 = 2131362352;
    public static int view_7f0a0248 = 2131362376;
    public static int view_7f0a0249 = 2131362377;
    public static int view_7f0a0282 = 2131362434;
    public static int view_7f0a0283 = 2131362435;
    public static int view_7f0a0285 = 2131362437;
    public static int view_7f0a0286 = 2131362438;
    public static int view_7f0a0287 = 2131362439;
    public static int view_7f0a0288 = 2131362440;
    public static int view_7f0a0289 = 2131362441;
    public static int view_7f0a028a = 2131362442;
    public static int view_7f0a0294 = 2131362452;
    public static int view_7f0a02a2 = 2131362466;
    /**
     * The list restarts lower here: 2131361925 follows 2131362466, and values then rise again up
     * to 2131362221 at the end, just below the 2131362222 that opens the class.
     */
    public static int view_7f0a0085 = 2131361925;
    public static int view_7f0a0091 = 2131361937;
    public static int view_7f0a0093 = 2131361939;
    public static int view_7f0a00ad = 2131361965;
    public static int view_7f0a00b6 = 2131361974;
    public static int view_7f0a00c7 = 2131361991;
    public static int view_7f0a00c9 = 2131361993;
    public static int view_7f0a00ca = 2131361994;
    public static int view_7f0a0149 = 2131362121;
    public static int view_7f0a0164 = 2131362148;
    public static int view_7f0a0186 = 2131362182;
    public static int view_7f0a0187 = 2131362183;
    public static int view_7f0a0188 = 2131362184;
    public static int view_7f0a018b = 2131362187;
    public static int view_7f0a018d = 2131362189;
    public static int view_7f0a018e = 2131362190;
    public static int view_7f0a0190 = 2131362192;
    public static int view_7f0a0197 = 2131362199;
    public static int view_7f0a01a3 = 2131362211;
    public static int view_7f0a01a5 = 2131362213;
    public static int view_7f0a01a6 = 2131362214;
    public static int view_7f0a01a7 = 2131362215;
    public static int view_7f0a01a8 = 2131362216;
    public static int view_7f0a01ab = 2131362219;
    public static int view_7f0a01ac = 2131362220;
    public static int view_7f0a01ad = 2131362221;
}
