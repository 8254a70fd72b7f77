/*
 * Reply holding a list of CountryModel entries; the list starts null when the reply omits it.
 */
package io.swagger.client.model;

import java.util.List;

public class CountriesResponse extends BaseResponse {

    private List<CountryModel> countries;

    public List<CountryModel> getCountries() {
        return countries;
    }

    public void setCountries(List<CountryModel> countries) {
        this.countries = countries;
    }
}
