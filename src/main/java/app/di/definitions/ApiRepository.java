/*
 * Glide request options type whose option methods are overridden only to narrow their return type,
 * so a chain such as new ApiRepository().centerCrop().placeholder(id) stays typed as
 * ApiRepository. Each override calls the same RequestOptions method and casts the result. The cast
 * holds because Glide returns either this object or, when auto-cloning, a clone of it, and cloning
 * keeps the runtime class. The options are plain mutable state until lock is called.
 */
package app.di.definitions;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ApiRepository extends RequestOptions implements Cloneable {
    @NonNull
    @CheckResult
    @Override
    public ApiRepository transform(@NonNull Transformation<Bitmap> transformation) {
        // Sets a required Bitmap transformation; with the optional variant, a resource type the
        // transformation cannot handle is left untouched instead of failing.
        return (ApiRepository) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (ApiRepository) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository apply(@NonNull BaseRequestOptions<?> options) {
        // Merges another options object into this one: values the other object has set overwrite
        // these, and values it left unset keep their current setting.
        return (ApiRepository) super.apply(options);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository skipMemoryCache(boolean skip) {
        return (ApiRepository) super.skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    @SafeVarargs
    @Override
    @Deprecated
    public final ApiRepository transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Deprecated in favour of the varargs transform below, which gets the same transformations
        // to apply in order.
        return (ApiRepository) super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository timeout(@IntRange(from = 0) int value) {
        // Timeout in milliseconds for network loads; the annotation requires zero or more.
        return (ApiRepository) super.timeout(value);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ApiRepository) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository placeholder(@Nullable Drawable drawable) {
        return (ApiRepository) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository optionalFitCenter() {
        return (ApiRepository) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository onlyRetrieveFromCache(boolean flag) {
        // When true, a load that misses the memory and disk caches fails instead of fetching from
        // the source.
        return (ApiRepository) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository override(int width) {
        // The single-argument form sets width and height to the same value, so override(200)
        // targets a 200 by 200 pixel size.
        return (ApiRepository) super.override(width);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository format(@NonNull DecodeFormat format) {
        return (ApiRepository) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository centerInside() {
        return (ApiRepository) super.centerInside();
    }

    @NonNull
    @Override
    public ApiRepository lock() {
        // Freezes the options; a later modifying call throws unless autoClone was enabled, in
        // which case it changes a copy.
        return (ApiRepository) super.lock();
    }

    @NonNull
    @Override
    public ApiRepository autoClone() {
        // Locks and turns on auto-cloning, so each later modifying call returns a changed clone
        // and leaves this shared instance as it was.
        return (ApiRepository) super.autoClone();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository error(@Nullable Drawable drawable) {
        return (ApiRepository) super.error(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository optionalCircleCrop() {
        return (ApiRepository) super.optionalCircleCrop();
    }

    @CheckResult
    @Override
    public ApiRepository clone() {
        // Returns a copy that is neither locked nor auto-cloning, so it can be changed freely; the
        // cast works because the clone keeps this class.
        return (ApiRepository) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository disallowHardwareConfig() {
        return (ApiRepository) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository optionalCenterInside() {
        return (ApiRepository) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (ApiRepository) super.encodeFormat(format);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository fallback(@DrawableRes int i) {
        // Shown when the model to load is null; error covers failed loads, and placeholder covers
        // the wait before either outcome.
        return (ApiRepository) super.fallback(i);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (ApiRepository) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository signature(@NonNull Key key) {
        // Mixed into the cache key, so changing the key makes Glide treat the same model as a
        // different image.
        return (ApiRepository) super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository theme(@Nullable Resources.Theme theme) {
        return (ApiRepository) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository placeholder(@DrawableRes int i) {
        return (ApiRepository) super.placeholder(i);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> ApiRepository transform(@NonNull Class<Y> resourceClass,
                                       @NonNull Transformation<Y> transformation) {
        return (ApiRepository) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository optionalCenterCrop() {
        return (ApiRepository) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository circleCrop() {
        return (ApiRepository) super.circleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // Scales the target size by a factor from zero to one; 0.5 on a 400 by 300 target loads at
        // 200 by 150.
        return (ApiRepository) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository dontAnimate() {
        return (ApiRepository) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository error(@DrawableRes int resourceId) {
        return (ApiRepository) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository encodeQuality(@IntRange(from = 0, to = 100) int value) {
        // Quality from 0 to 100 for bitmaps Glide encodes to the disk cache in a lossy format.
        return (ApiRepository) super.encodeQuality(value);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository priority(@NonNull Priority priority) {
        return (ApiRepository) super.priority(priority);
    }

    @NonNull
    @SafeVarargs
    @CheckResult
    @Override
    public final ApiRepository transform(@NonNull Transformation<Bitmap>... transformations) {
        // Applies all given transformations in sequence, each to the output of the one before.
        return (ApiRepository) super.transform(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository downsample(@NonNull DownsampleStrategy strategy) {
        return (ApiRepository) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> ApiRepository set(@NonNull Option<Y> option, @NonNull Y y) {
        // Stores a value for any Option, for decoders and loaders that read options not covered by
        // the named setters.
        return (ApiRepository) super.set(option, y);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> ApiRepository optionalTransform(@NonNull Class<Y> resourceClass,
                                               @NonNull Transformation<Y> transformation) {
        return (ApiRepository) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository fitCenter() {
        return (ApiRepository) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository fallback(@Nullable Drawable drawable) {
        return (ApiRepository) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository decode(@NonNull Class<?> resourceClass) {
        // Restricts the load to decoders producing this resource class.
        return (ApiRepository) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository override(int width, int height) {
        return (ApiRepository) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository frame(@IntRange(from = 0) long value) {
        // Picks the video frame at this time, in microseconds, when the model is a video.
        return (ApiRepository) super.frame(value);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository useAnimationPool(boolean flag) {
        return (ApiRepository) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository centerCrop() {
        return (ApiRepository) super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public ApiRepository dontTransform() {
        // Clears transformations set earlier, including those from centerCrop or fitCenter, so the
        // image keeps its decoded shape.
        return (ApiRepository) super.dontTransform();
    }
}
