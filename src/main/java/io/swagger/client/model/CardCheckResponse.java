/*
 * A reply with no fields beyond BaseResponse's success flag and errors.
 */
package io.swagger.client.model;

public class CardCheckResponse extends BaseResponse {
}
