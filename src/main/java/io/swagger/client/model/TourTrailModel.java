/*
 * Holds a latitude and longitude as Double values, plus an order number placing the point within
 * its trail.
 */
package io.swagger.client.model;

/**
 * One point of a hiking trail.
 */
public class TourTrailModel {

    private Double latitude;
    private Double longitude;
    /**
     * This class stores the point's place in the order as given; it neither sorts by it nor checks
     * it.
     */
    private Integer orderNo;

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

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }
}
