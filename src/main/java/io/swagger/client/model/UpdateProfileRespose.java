/*
 * A profile update answer that adds no fields to BaseResponse.
 */
package io.swagger.client.model;

public class UpdateProfileRespose extends BaseResponse {
}
