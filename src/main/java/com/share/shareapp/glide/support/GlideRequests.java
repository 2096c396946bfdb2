/*
 * A Glide RequestManager whose request-starting methods are narrowed to return GlideRequest
 * instead of the plain RequestBuilder. Each overridden method (as, asBitmap, asDrawable, asFile,
 * both load overloads) delegates to a matching *Request method. That method calls the superclass
 * and casts the result to GlideRequest. The casts depend on Glide's own asBitmap, asDrawable,
 * asFile and load building through as(), which here always constructs a GlideRequest.
 * setRequestOptions makes sure the stored default options are always a GlideOptions instance.
 */
package com.share.shareapp.glide.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options that are already GlideOptions are stored as they are; any other RequestOptions
        // are copied into a fresh GlideOptions through apply.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> RequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return asRequest(resourceClass);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> asRequest(@NonNull Class<ResourceType> resourceClass) {
        // Every typed request is created here, bound to this manager and its context, which is
        // what makes the casts below valid.
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Bitmap> asBitmap() {
        return asBitmapRequest();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmapRequest() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> asDrawable() {
        return asDrawableRequest();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawableRequest() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<File> asFile() {
        return asFileRequest();
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> asFileRequest() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable String string) {
        return loadRequest(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadRequest(@Nullable String string) {
        // In Glide, load(String) goes through asDrawable, and so through as(), so the builder
        // returned is the GlideRequest created above.
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadRequest(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadRequest(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }
}
