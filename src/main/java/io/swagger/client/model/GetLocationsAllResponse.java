/*
 * Reply of LocationApi's all-locations call, holding the short model of each location; the list
 * starts null.
 */
package io.swagger.client.model;

import java.util.List;

public class GetLocationsAllResponse extends BaseResponse {

    private List<GetLocationsAllListModel> locations;

    public List<GetLocationsAllListModel> getLocations() {
        return locations;
    }

    public void setLocations(List<GetLocationsAllListModel> locations) {
        this.locations = locations;
    }
}
