/*
 * Region or city record whose names are kept as CityRegionTransModel entries, one per languageId.
 * isCity starts false and translations starts as an empty list, so a record the reply leaves bare
 * reads as a region with no names.
 */
package io.swagger.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A region or a city (isCity) with its names per language.
 */
public class CityRegionModel {

    private Integer id;
    private Boolean isCity = false;
    private List<CityRegionTransModel> translations = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsCity() {
        return isCity;
    }

    public void setIsCity(Boolean isCity) {
        this.isCity = isCity;
    }

    public List<CityRegionTransModel> getTranslations() {
        return translations;
    }

    public void setTranslations(List<CityRegionTransModel> translations) {
        this.translations = translations;
    }
}
