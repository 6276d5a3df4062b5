/*
 * Unchecked exception that carries only a message string.
 */
package ir.tapsell.sdk.ads;

public class AdsException extends RuntimeException {
    public AdsException(String s) {
        super(s);
    }
}
