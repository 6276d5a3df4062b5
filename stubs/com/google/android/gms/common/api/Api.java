/*
 * Stand-in for Play services' Api, which these machines lack: the token that LocationFetcher
 * hands to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {
}
