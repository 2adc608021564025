// Stand-in for the CardStackView library (not served here): what happens to the cards.
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {

    /** The user is dragging the top card; ratio runs from 0 up to 1 at a full card's width. */
    void onCardDragging(Direction direction, float ratio);

    /** The top card has left the stack. */
    void onCardSwiped(Direction direction);

    /**
     * This is never called here, as this stub has no rewind.
     */
    void onCardRewound();

    /** A drag ended short of the swipe threshold and the card went back. */
    void onCardCanceled();

    /** The card at position became the top card. */
    void onCardAppeared(View view, int position);

    /** The card at position stopped being the top card because it was swiped. */
    void onCardDisappeared(View view, int position);
}
