package app.vip;

/**
 * Plus VIP state shared between the Plus screens, the payment callbacks and the reader: where the
 * user entered the Plus area from, the product type last paid for, and whether the pending
 * payment opens or renews the membership.
 */
public class VipConstants {

    /** "FROM_PLUS_VIP_AREA" or "FROM_MONTH_AREA". */
    public static String vipAreaSource = "";

    /** Set once a VIP purchase flow has been started. */
    public static boolean vipFlag;

    /** Product type of the last Plus payment (0 before any). */
    public static int typeCode;

    /** Set by a tap in the coupon list (1) or in the Plus area (2). */
    public static int statusCode;

    public static final String openLabel = "open";
    public static final String renewLabel = "renew";
    /** openLabel or renewLabel, for the payment being made. */
    public static String openStatusLabel = "";
}
