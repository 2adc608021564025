// Stand-in for ExoPlayerFactory, which ExoPlayer 2.14.2 (served here) no longer has: builds the
// player with the 2.14 SimpleExoPlayer.Builder instead.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.lang.reflect.Field;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * The 2.14 builder needs a Context, which this old call does not pass; it is taken from the
     * DefaultRenderersFactory, which was made with one.
     */
    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        // Unlike the real ExoPlayerFactory, which took any RenderersFactory, this throws unless it
        // is a DefaultRenderersFactory.
        return new SimpleExoPlayer.Builder(contextOf(renderersFactory), renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }

    private static Context contextOf(RenderersFactory renderersFactory) {
        if (!(renderersFactory instanceof DefaultRenderersFactory)) {
            throw new IllegalArgumentException("Pass a DefaultRenderersFactory; its Context is needed");
        }
        try {
            Field field = DefaultRenderersFactory.class.getDeclaredField("context");
            field.setAccessible(true);
            return (Context) field.get(renderersFactory);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the DefaultRenderersFactory's Context", e);
        }
    }
}
