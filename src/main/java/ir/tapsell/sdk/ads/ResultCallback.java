package ir.tapsell.sdk.ads;

/**
 * Package-private, so only code in this package can implement it.
 */
interface ResultCallback {
    void onFinished();
    void onFailure(int errorCode, String message);
    void onError(final Integer requestId, final Throwable throwable);
}
