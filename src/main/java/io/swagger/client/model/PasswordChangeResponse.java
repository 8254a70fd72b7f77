/*
 * A password change answer that adds no fields to BaseResponse.
 */
package io.swagger.client.model;

public class PasswordChangeResponse extends BaseResponse {
}
