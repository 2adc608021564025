// Stand-in for the CardStackView library (not served here): which way a card leaves the stack.
package com.yuyakaido.android.cardstackview;

/**
 * Unlike the library, this has no HORIZONTAL, VERTICAL or FREEDOM lists.
 */
public enum Direction {
    Left, Right, Top, Bottom
}
