/*
 * Reply of CardApi's card list call; cards starts null and is independent of the success flag.
 */
package io.swagger.client.model;

import java.util.List;

public class CardDetailsResponse extends BaseResponse {

    private List<CardDetailModel> cards;

    public List<CardDetailModel> getCards() {
        return cards;
    }

    public void setCards(List<CardDetailModel> cards) {
        this.cards = cards;
    }
}
