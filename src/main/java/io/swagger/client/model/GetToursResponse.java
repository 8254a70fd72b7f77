/*
 * Reply of TourApi's list call; tours starts null and is independent of the success flag.
 */
package io.swagger.client.model;

import java.util.List;

public class GetToursResponse extends BaseResponse {

    private List<TourDetailsModel> tours;

    public List<TourDetailsModel> getTours() {
        return tours;
    }

    public void setTours(List<TourDetailsModel> tours) {
        this.tours = tours;
    }
}
