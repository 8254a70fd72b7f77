/*
 * Card activation reply that carries only BaseResponse's success flag and error messages.
 */
package io.swagger.client.model;

public class ActivateCardResponse extends BaseResponse {
}
