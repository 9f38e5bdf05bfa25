/*
 * Wraps an optional ImageLink and converts it to and from the core ImageLinkValue; every accessor
 * treats a missing image as having no URL and not being shareable.
 */
package uk.co.valroro.model;

import app.shared.core.domain.model.post.content.link.image.ImageLinkValue;

public class Link {

    public ImageLink image;

    public Link(ImageLink image) {
        this.image = image;
    }

    public static Link fromCore(ImageLinkValue core) {
        if (core == null) {
            return null;
        }

        return new Link(ImageLink.fromCore(core));
    }

    public String getUrl() {
        return image != null ? image.getUrl() : null;
    }

    public boolean isShareable() {
        return image != null && image.isShareable();
    }

    /**
     * With no image this yields a null URL and shareable false.
     */
    public ImageLinkValue toCore() {
        String url = image != null ? image.url : null;
        boolean shareable = image != null && image.shareable;

        return new ImageLinkValue(url, shareable);
    }
}
