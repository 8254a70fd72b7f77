/*
 * Wraps three card calls: a GET that lists cards, a POST that activates a card by its number, and
 * a POST that deletes one by its id. Each call hands the base path, the endpoint path, the
 * caller's access token, lang as the first parameter group and any other fields as the second to
 * the shared ApiInvoker. It then returns at once, and the reply, built into the given response
 * class, or the error comes back through the Volley listeners.
 */
package io.swagger.client.api;

import com.android.volley.Response;

import io.swagger.client.model.ActivateCardResponse;
import io.swagger.client.model.CardDetailsResponse;
import io.swagger.client.model.DeleteCardResponse;

import static io.swagger.client.ApiInvoker.params;

/**
 * Card calls send accessToken as "Authorization: Bearer <token>"; a missing or expired token is
 * answered with HTTP 401, which reaches the error listener with networkResponse set.
 */
public class CardApi extends BaseApi {

    public CardApi() {
    }

    public void v1CardCardsGet(String accessToken, String lang, Response.Listener<CardDetailsResponse> listener,
                               Response.ErrorListener errorListener) {
        // The GET has no second parameter group, unlike the POSTs below, so lang is its only
        // parameter.
        invoker().get(getBasePath(), "/Card/Cards", accessToken, params("lang", lang),
                CardDetailsResponse.class, listener, errorListener);
    }

    public void v1CardActivatePost(String accessToken, String lang, String cardNumber,
                                   Response.Listener<ActivateCardResponse> listener,
                                   Response.ErrorListener errorListener) {
        invoker().post(getBasePath(), "/Card/Activate", accessToken, params("lang", lang),
                params("cardNumber", cardNumber), ActivateCardResponse.class, listener, errorListener);
    }

    public void v1CardDeletePost(String accessToken, String lang, Integer cardId,
                                 Response.Listener<DeleteCardResponse> listener,
                                 Response.ErrorListener errorListener) {
        // cardId is boxed and handed to params unchanged; this method does not reject a null id.
        invoker().post(getBasePath(), "/Card/Delete", accessToken, params("lang", lang),
                params("cardId", cardId), DeleteCardResponse.class, listener, errorListener);
    }
}
