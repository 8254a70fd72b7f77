/*
 * One region with its id, its names in several languages, and its cities. Both lists start empty
 * rather than null, so a caller can loop over them on a fresh object; the setters replace the
 * whole list reference.
 */
package io.swagger.client.model;

import java.util.ArrayList;
import java.util.List;

public class RegionListModel {

    private Integer regionId;
    /**
     * Initialised here, so getTranslations and getCities return empty lists, not null, until a
     * setter runs.
     */
    private List<RegionTransModel> translations = new ArrayList<>();
    private List<CityRegionModel> cities = new ArrayList<>();

    public Integer getRegionId() {
        return regionId;
    }

    public void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public List<RegionTransModel> getTranslations() {
        return translations;
    }

    public void setTranslations(List<RegionTransModel> translations) {
        this.translations = translations;
    }

    public List<CityRegionModel> getCities() {
        return cities;
    }

    public void setCities(List<CityRegionModel> cities) {
        this.cities = cities;
    }
}
