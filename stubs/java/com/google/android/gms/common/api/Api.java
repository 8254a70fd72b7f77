// Stand-in for Play services' Api (com.google.android.gms.common.api): names a service that a
// GoogleApiClient is built with (e.g. LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
