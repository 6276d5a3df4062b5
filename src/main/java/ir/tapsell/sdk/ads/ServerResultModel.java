/*
 * Holds a user id, description and status as package-private strings, with no behavior.
 */
package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

class ServerResultModel implements NoProguard {
    String userId;
    String description;
    String status;
}
