/*
 * Reply of TourApi's details call, with the tour's name, description and length in days carried
 * directly on the response. Its locations and trails are carried there too, not inside a nested
 * tour model.
 */
package io.swagger.client.model;

import java.util.ArrayList;
import java.util.List;

public class GetTourDetailsResponse extends BaseResponse {

    private String name;
    private String description;
    private Integer durationInDays;
    /**
     * Starts null, unlike trails below, so callers must null-check it before iterating.
     */
    private List<LocationDetailsModel> locations;
    /**
     * Starts as an empty list, so a tour without trails reads as empty unless setTrails stores
     * null.
     */
    private List<TourTrailModel> trails = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getDurationInDays() {
        return durationInDays;
    }

    public void setDurationInDays(Integer durationInDays) {
        this.durationInDays = durationInDays;
    }

    public List<LocationDetailsModel> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationDetailsModel> locations) {
        this.locations = locations;
    }

    public List<TourTrailModel> getTrails() {
        return trails;
    }

    public void setTrails(List<TourTrailModel> trails) {
        this.trails = trails;
    }
}
