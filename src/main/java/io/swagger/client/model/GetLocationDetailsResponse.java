/*
 * Reply of LocationApi's details call, wrapping one LocationDetailsModel that stays null if the
 * reply lacks it.
 */
package io.swagger.client.model;

public class GetLocationDetailsResponse extends BaseResponse {

    private LocationDetailsModel location;

    public LocationDetailsModel getLocation() {
        return location;
    }

    public void setLocation(LocationDetailsModel location) {
        this.location = location;
    }
}
