/*
 * Reply of LocationApi's categories call; each listed category may carry nested child categories
 * of its own.
 */
package io.swagger.client.model;

import java.util.List;

public class CategoriesResponse extends BaseResponse {

    private List<CategoryResponseListModel> categories;

    public List<CategoryResponseListModel> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryResponseListModel> categories) {
        this.categories = categories;
    }
}
