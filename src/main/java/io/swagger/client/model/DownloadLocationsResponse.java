package io.swagger.client.model;

import java.util.List;

/**
 * Locations of one region/city and category for offline use; fileSizeSum is the total
 * size of their audio files in bytes.
 */
public class DownloadLocationsResponse extends BaseResponse {

    private Long fileSizeSum;
    private List<LocationDetailsModel> locations;

    public Long getFileSizeSum() {
        return fileSizeSum;
    }

    public void setFileSizeSum(Long fileSizeSum) {
        this.fileSizeSum = fileSizeSum;
    }

    public List<LocationDetailsModel> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationDetailsModel> locations) {
        this.locations = locations;
    }
}
