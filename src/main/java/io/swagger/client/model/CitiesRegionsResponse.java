/*
 * Reply wrapping a list of CityRegionModel records; unlike the list inside each record, this one
 * starts null.
 */
package io.swagger.client.model;

import java.util.List;

public class CitiesRegionsResponse extends BaseResponse {

    private List<CityRegionModel> citiesRegions;

    public List<CityRegionModel> getCitiesRegions() {
        return citiesRegions;
    }

    public void setCitiesRegions(List<CityRegionModel> citiesRegions) {
        this.citiesRegions = citiesRegions;
    }
}
