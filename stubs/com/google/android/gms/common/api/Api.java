// Stand-in for Google Play services (not the real library): names an API a client can use.
package com.google.android.gms.common.api;

public class Api {
}
