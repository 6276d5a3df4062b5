/*
 * Describes a remote call's outcome in one of three shapes built by the static factories: an HTTP
 * reply with status and body, a caught exception, or a no-network failure. isSuccessful judges
 * only the status code, so both error shapes, whose status is null, always count as unsuccessful.
 */
package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

class RemoteResultItem implements NoProguard {
    private Integer statusCode;
    private String response;
    private Throwable error;
    /**
     * True only in the noNetwork shape, which separates a missing connection from other
     * exceptions.
     */
    private boolean failedToConnect;

    public static RemoteResultItem exceptionResult(Throwable throwable) {
        RemoteResultItem item = new RemoteResultItem();
        item.error = throwable;
        item.failedToConnect = false;
        item.response = null;
        item.statusCode = null;
        return item;
    }

    /**
     * Supplies a synthetic RuntimeException, so getError is non-null in this shape too.
     */
    public static RemoteResultItem noNetwork() {
        RemoteResultItem item = new RemoteResultItem();
        item.error = new RuntimeException("No Network");
        item.failedToConnect = true;
        item.response = null;
        item.statusCode = null;
        return item;
    }

    public static RemoteResultItem httpResult(int statusCode, String response) {
        RemoteResultItem item = new RemoteResultItem();
        item.error = null;
        item.failedToConnect = false;
        item.response = response;
        item.statusCode = statusCode;
        return item;
    }

    public Throwable getError() {
        return error;
    }

    public String getResponse() {
        return response;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public boolean isFailedToConnect() {
        return failedToConnect;
    }

    /**
     * Any status below 400 counts as success, redirects included: 302 passes, while 404 and 500
     * fail, and a null status fails.
     */
    public boolean isSuccessful() {
        return statusCode != null && statusCode < 400;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setFailedToConnect(boolean failedToConnect) {
        this.failedToConnect = failedToConnect;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }
}
