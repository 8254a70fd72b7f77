/*
 * One node in a category tree: childCategories holds more instances of this same type, so visiting
 * every category needs recursion or a stack. isTourCategory starts false and childCategories
 * starts as an empty list, so a leaf reads as having no children rather than null.
 */
package io.swagger.client.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryResponseListModel {

    private Integer id;
    private String name;
    private String iconUrl;
    private String posterUrl;
    private Boolean isTourCategory = false;
    private List<CategoryResponseListModel> childCategories = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public Boolean getIsTourCategory() {
        return isTourCategory;
    }

    public void setIsTourCategory(Boolean isTourCategory) {
        this.isTourCategory = isTourCategory;
    }

    public List<CategoryResponseListModel> getChildCategories() {
        return childCategories;
    }

    public void setChildCategories(List<CategoryResponseListModel> childCategories) {
        // Stores the given list itself, not a copy; passing null replaces the empty-list default
        // with null.
        this.childCategories = childCategories;
    }
}
