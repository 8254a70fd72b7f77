/*
 * A contact email answer that adds no fields to BaseResponse.
 */
package io.swagger.client.model;

public class SendContactEmailResponse extends BaseResponse {
}
