/*
 * One day's opening times for a location: a week day number, start and end times each split into
 * an hour and a minute Integer, and two flags. The Integer fields stay null until set, while both
 * flags start as false.
 */
package io.swagger.client.model;

public class LocationDetailsWorkingHoursModel {

    private Integer weekDay;
    private Integer hourFromHH;
    private Integer hourFromMM;
    private Integer hourToHH;
    private Integer hourToMM;
    /**
     * Starts as false rather than null, so getIsWorkingDay and getOpen24 report false on an object
     * whose flags were never set.
     */
    private Boolean isWorkingDay = false;
    private Boolean open24 = false;

    public Integer getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(Integer weekDay) {
        this.weekDay = weekDay;
    }

    public Integer getHourFromHH() {
        return hourFromHH;
    }

    public void setHourFromHH(Integer hourFromHH) {
        this.hourFromHH = hourFromHH;
    }

    public Integer getHourFromMM() {
        return hourFromMM;
    }

    public void setHourFromMM(Integer hourFromMM) {
        this.hourFromMM = hourFromMM;
    }

    public Integer getHourToHH() {
        return hourToHH;
    }

    public void setHourToHH(Integer hourToHH) {
        this.hourToHH = hourToHH;
    }

    public Integer getHourToMM() {
        return hourToMM;
    }

    public void setHourToMM(Integer hourToMM) {
        this.hourToMM = hourToMM;
    }

    public Boolean getIsWorkingDay() {
        return isWorkingDay;
    }

    public void setIsWorkingDay(Boolean isWorkingDay) {
        this.isWorkingDay = isWorkingDay;
    }

    public Boolean getOpen24() {
        return open24;
    }

    public void setOpen24(Boolean open24) {
        this.open24 = open24;
    }
}
