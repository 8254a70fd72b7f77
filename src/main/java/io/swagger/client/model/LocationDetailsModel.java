/*
 * Full record of one location. It serves as the single location in GetLocationDetailsResponse and
 * as list entries in DownloadLocationsResponse and GetTourDetailsResponse. It repeats the summary
 * fields of GetLocationsAllListModel, with name instead of locationName. It adds a description, an
 * image gallery, working hours, an audio URL, a starting price, links and contact details. The two
 * flags and the three lists start non-null; every other field starts null, so any key absent from
 * the reply leaves null there.
 */
package io.swagger.client.model;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailsModel {

    private Integer locationId;
    private String name;
    private String address;
    /**
     * Long text of the location; the short list model has no such field, so it only comes with a
     * details, download or tour-details reply.
     */
    private String descr;
    /**
     * Coordinates are boxed like every numeric field here; a location sent without them holds
     * null, and unboxing throws.
     */
    private Double latitude;
    private Double longitude;
    private Integer regionId;
    private Integer cityId;
    private Integer countryId;
    /**
     * Starts empty, so an omitted list and an empty one read the same.
     */
    private List<Integer> categoryIds = new ArrayList<>();
    private Boolean hasAudio = false;
    private Boolean hotSale = false;
    /**
     * Boxed and independent of hotSale; it may be null even when hotSale is true.
     */
    private Integer salePercent;
    private Integer orderNo;
    /**
     * Kept in reply order; this class never sorts it by orderNo or moves the isDefault image to
     * the front.
     */
    private List<LocationDetailsImageModel> imageGallery = new ArrayList<>();
    private List<LocationDetailsWorkingHoursModel> workingHours = new ArrayList<>();
    /**
     * hasAudio and audioUrl are separate fields, and nothing in this class keeps them consistent,
     * so check audioUrl itself for null before using it.
     */
    private String audioUrl;
    /**
     * Only a lower bound, as a whole number; there is no currency or upper bound field here.
     */
    private Integer priceRangeFrom;
    /**
     * This and the link and contact fields below are plain strings with no format checks; any of
     * them may be null when the reply leaves it out.
     */
    private String ticketsLink;
    private String menuLink;
    private String wifiPassword;
    private String facebookPage;
    private String tripAdvisorPage;
    private String phone;
    private String email;
    private String webPage;

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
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
     * Stores the given list itself, not a copy, so later changes to the caller's list show here;
     * passing null removes the empty-list default.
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

    public List<LocationDetailsImageModel> getImageGallery() {
        return imageGallery;
    }

    /**
     * Same as the other list setters: the list is kept by reference and null replaces the empty
     * default.
     */
    public void setImageGallery(List<LocationDetailsImageModel> imageGallery) {
        this.imageGallery = imageGallery;
    }

    public List<LocationDetailsWorkingHoursModel> getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(List<LocationDetailsWorkingHoursModel> workingHours) {
        this.workingHours = workingHours;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public Integer getPriceRangeFrom() {
        return priceRangeFrom;
    }

    public void setPriceRangeFrom(Integer priceRangeFrom) {
        this.priceRangeFrom = priceRangeFrom;
    }

    public String getTicketsLink() {
        return ticketsLink;
    }

    public void setTicketsLink(String ticketsLink) {
        this.ticketsLink = ticketsLink;
    }

    public String getMenuLink() {
        return menuLink;
    }

    public void setMenuLink(String menuLink) {
        this.menuLink = menuLink;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getFacebookPage() {
        return facebookPage;
    }

    public void setFacebookPage(String facebookPage) {
        this.facebookPage = facebookPage;
    }

    public String getTripAdvisorPage() {
        return tripAdvisorPage;
    }

    public void setTripAdvisorPage(String tripAdvisorPage) {
        this.tripAdvisorPage = tripAdvisorPage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebPage() {
        return webPage;
    }

    public void setWebPage(String webPage) {
        this.webPage = webPage;
    }
}
