package io.swagger.client.model;

import java.util.List;

/**
 * Envelope every response carries: a success flag and, on failure, the messages to show.
 * A missing "success" reads as false.
 */
public abstract class BaseResponse {

    private Boolean success = false;
    private List<String> errors;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }
}
