// Plain stand-in for the code protector's runtime (ApplicazioniCR0.hidden), with only the members
// this app calls from the static blocks of SkySafariActivity and Utility.
package ApplicazioniCR0.hidden;

public final class Hidden0 {

    private Hidden0() {}

    /** Does nothing (SkySafariActivity's static block). */
    public static void special_clinit_6_00(Class<?> cls) {}

    /** Does nothing (Utility's static block). */
    public static void special_clinit_7_00(Class<?> cls) {}
}
