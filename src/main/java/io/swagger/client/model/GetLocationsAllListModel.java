/*
 * Short form of a location for lists: id, name, address, coordinates, region, city and country
 * ids, category ids, audio and sale flags, order number, and image and share URLs. It has most of
 * the summary fields of LocationDetailsModel but names the title locationName where that model
 * uses name. It has no description, gallery, working hours or contact data. The three flags and
 * the category list start non-null; every other field starts null until set.
 */
package io.swagger.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Short form of a location for lists and the map. Subclassed by MapMarkerEntity, so it
 * must stay non-final and must not declare getPosition, getTitle or getSnippet.
 */
public class GetLocationsAllListModel {

    private Integer locationId;
    private String locationName;
    private String address;
    /**
     * Both coordinates are boxed and null when absent; unboxing either to a double before a null
     * check throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private Integer regionId;
    private Integer cityId;
    private Integer countryId;
    /**
     * Starts as an empty list, so a contains check on a location without categories needs no null
     * guard, unless the setter has stored null.
     */
    private List<Integer> categoryIds = new ArrayList<>();
    private Boolean hasAudio = false;
    private Boolean hotSale = false;
    /**
     * salePercent is separate from hotSale; nothing here ties the two, so either can be set
     * without the other.
     */
    private Integer salePercent;
    /**
     * Boxed and possibly null, so a comparator that sorts by orderNo must place nulls explicitly.
     */
    private Integer orderNo;
    private String imageUrl;
    private String shareUrl;

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here.
     */
    public void setCategoryIds(List<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public Boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(Boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public Boolean getHotSale() {
        return hotSale;
    }

    public void setHotSale(Boolean hotSale) {
        this.hotSale = hotSale;
    }

    public Integer getSalePercent() {
        return salePercent;
    }

    public void setSalePercent(Integer salePercent) {
        this.salePercent = salePercent;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
