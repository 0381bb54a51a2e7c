// Stand-in for Google Play services' ApiException (not served here).
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("API error $statusCode")
