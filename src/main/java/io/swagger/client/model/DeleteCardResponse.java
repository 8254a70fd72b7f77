/*
 * Reply to CardApi's delete call that carries only BaseResponse's success flag and errors.
 */
package io.swagger.client.model;

public class DeleteCardResponse extends BaseResponse {
}
