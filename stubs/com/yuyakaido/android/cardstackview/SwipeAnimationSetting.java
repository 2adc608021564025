// Stand-in for the CardStackView library (not served here): direction and length of the
// animation CardStackView.swipe() plays.
package com.yuyakaido.android.cardstackview;

public class SwipeAnimationSetting {

    final Direction direction;
    final int duration;

    private SwipeAnimationSetting(Direction direction, int duration) {
        this.direction = direction;
        this.duration = duration;
    }

    /**
     * This stub's builder takes no interpolator, unlike the library's, which also sets one.
     */
    public static class Builder {

        private Direction direction = Direction.Right;
        private int duration = Duration.Normal.duration;

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public SwipeAnimationSetting build() {
            return new SwipeAnimationSetting(direction, duration);
        }
    }
}
