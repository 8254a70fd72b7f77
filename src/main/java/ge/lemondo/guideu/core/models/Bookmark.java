/*
 * Pairs a location with a download id; LocationsManager.getBookmarkedLocations creates these with
 * download id 0.
 */
package ge.lemondo.guideu.core.models;

import io.swagger.client.model.GetLocationsAllListModel;

public class Bookmark {

    private GetLocationsAllListModel Location;

    private long downloadId;

    public GetLocationsAllListModel getLocation() {
        return Location;
    }

    public void setLocation(GetLocationsAllListModel location) {
        Location = location;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
}
