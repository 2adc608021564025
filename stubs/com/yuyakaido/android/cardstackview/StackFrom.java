// Stand-in for the CardStackView library (not served here): the side on which the cards under
// the top card peek out.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    /**
     * The library also has Left, Right and the combined corners.
     */
    None, Top, Bottom
}
