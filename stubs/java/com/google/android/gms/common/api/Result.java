// Stand-in for Play services' Result (com.google.android.gms.common.api): what a PendingResult hands on.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
