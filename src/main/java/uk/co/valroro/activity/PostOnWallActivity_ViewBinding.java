/*
 * Follows ButterKnife's binding shape. The constructor looks up each composer view in source by id
 * and writes it into the activity's fields, and unbind clears those fields. findViewById gives
 * null for an id missing from the layout, so that field stays null.
 */
package uk.co.valroro.activity;

import android.view.View;

import butterknife.Unbinder;
import uk.co.valroro.tomiarayomi1.R;

/**
 * The composer's view bindings, which ButterKnife.bind(this) finds by this name.
 */
public class PostOnWallActivity_ViewBinding implements Unbinder {
    private PostOnWallActivity target;

    /**
     * source must already hold the composer's layout, so this runs after setContentView.
     */
    public PostOnWallActivity_ViewBinding(PostOnWallActivity target, View source) {
        this.target = target;
        target.addMediaView = source.findViewById(R.id.addMediaView);
        target.addGifButton = source.findViewById(R.id.addGifButton);
        target.goLiveButton = source.findViewById(R.id.goLiveButton);
        target.postButton = source.findViewById(R.id.postButton);
        target.postSettingsButton = source.findViewById(R.id.postSettingsButton);
        target.postMessageText = source.findViewById(R.id.postMessageText);
        target.imageContainer = source.findViewById(R.id.imageContainer);
        target.bottomActionWrap = source.findViewById(R.id.bottomActionWrap);
        target.loader = source.findViewById(R.id.loader);
        target.linkPreview = source.findViewById(R.id.linkPreview);
    }

    @Override
    public void unbind() {
        target.addMediaView = null;
        target.addGifButton = null;
        target.goLiveButton = null;
        target.postButton = null;
        target.postSettingsButton = null;
        target.postMessageText = null;
        target.imageContainer = null;
        target.bottomActionWrap = null;
        target.loader = null;
        target.linkPreview = null;
        // Dropping the target releases the activity even if this binder is still referenced. A
        // second unbind would then throw a NullPointerException.
        target = null;
    }
}
