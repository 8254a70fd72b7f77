package io.swagger.client.model;

/**
 * A region name in one language; languageId as UIUtils.getLangId() (0 en, 1 ka, 2 ru).
 */
public class RegionTransModel {

    private Integer languageId;
    private String regionName;

    public Integer getLanguageId() {
        return languageId;
    }

    public void setLanguageId(Integer languageId) {
        this.languageId = languageId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
