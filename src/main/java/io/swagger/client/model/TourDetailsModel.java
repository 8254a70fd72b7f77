/*
 * Summary of one tour: its id, name, length in days, image address, category id, and whether it is
 * a hiking tour. Every field but the hiking flag stays null until set.
 */
package io.swagger.client.model;

public class TourDetailsModel {

    private Integer tourId;
    private String name;
    private Integer durationInDays;
    private String imageUrl;
    private Integer categoryId;
    /**
     * Starts as false rather than null, so getIsHikingTour reports false for a tour whose flag was
     * never set; the Integer fields such as durationInDays and categoryId stay null instead.
     */
    private Boolean isHikingTour = false;

    public Integer getTourId() {
        return tourId;
    }

    public void setTourId(Integer tourId) {
        this.tourId = tourId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDurationInDays() {
        return durationInDays;
    }

    public void setDurationInDays(Integer durationInDays) {
        this.durationInDays = durationInDays;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Boolean getIsHikingTour() {
        return isHikingTour;
    }

    public void setIsHikingTour(Boolean isHikingTour) {
        this.isHikingTour = isHikingTour;
    }
}
