/*
 * A country as an id and a display name; both are boxed and start null until set.
 */
package io.swagger.client.model;

public class CountryModel {

    private Integer countryId;
    private String name;

    public Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
