/*
 * Wraps the list of regions in a BaseResponse; unlike RegionListModel's lists, this one is null
 * until set.
 */
package io.swagger.client.model;

import java.util.List;

public class RegionsResponse extends BaseResponse {

    private List<RegionListModel> regions;

    public List<RegionListModel> getRegions() {
        return regions;
    }

    public void setRegions(List<RegionListModel> regions) {
        this.regions = regions;
    }
}
