/*
 * A password reset answer that adds no fields to BaseResponse.
 */
package io.swagger.client.model;

public class PasswordResetResponse extends BaseResponse {
}
