/*
 * Declares three outcome hooks: no network, a status code with a body, or a boxed status code with
 * a throwable.
 */
package ir.tapsell.sdk.ads;

interface ResultCallback {
    void onNoNetwork();
    void onResponse(int statusCode, String body);
    void onError(final Integer statusCode, final Throwable throwable);
}
