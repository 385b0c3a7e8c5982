// Plain stand-in for the code protector's runtime (ApplicazioniCR0), with only the member this app
// calls. The protected classes have their Java bodies back in place, so there is nothing to bind.
package ApplicazioniCR0;

public final class ApplicazioniCR {

    private ApplicazioniCR() {}

    /** Does nothing: no native bodies are registered for the class. */
    public static void registerNativesForClass(int classIndex, Class<?> cls) {}
}
