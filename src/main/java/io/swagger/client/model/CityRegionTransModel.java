/*
 * One name of a region or city in one language, keyed by languageId; both fields start null.
 */
package io.swagger.client.model;

public class CityRegionTransModel {

    private Integer languageId;
    private String name;

    public Integer getLanguageId() {
        return languageId;
    }

    public void setLanguageId(Integer languageId) {
        this.languageId = languageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
