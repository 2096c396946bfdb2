package com.share.shareapp.glide.support;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type (the shape Glide's generated API gives it): GlideRequests keeps
 * its default options as GlideOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
