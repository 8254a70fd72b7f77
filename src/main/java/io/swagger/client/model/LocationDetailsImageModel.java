/*
 * One gallery image of a location: its URL, its position and whether it is the default. isDefault
 * starts false, so an image the reply does not mark reads as non-default. orderNo stays null when
 * absent, so sorting by it must handle null.
 */
package io.swagger.client.model;

public class LocationDetailsImageModel {

    private String imageUrl;
    private Integer orderNo;
    private Boolean isDefault = false;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
