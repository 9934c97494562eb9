/*
 * Coroutine body that puts a captured Bitmap into a captured ImageView. create makes a fresh copy
 * bound to the supplied completion, and invoke runs that copy's invokeSuspend with Unit. After
 * rethrowing any failure in the incoming result, invokeSuspend sets the bitmap and then switches
 * to CENTER_CROP, so the image is scaled to fill the whole view and cropped at the edges rather
 * than letterboxed.
 */
package app.async;

import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

public final class ImageBitmapJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageView imageView;
    public final Bitmap bitmap;

    public ImageBitmapJob(ImageView imageView, Bitmap bitmap, Continuation completion) {
        super(2, completion);
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new ImageBitmapJob(imageView, bitmap, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((ImageBitmapJob) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return Unit.INSTANCE;
    }
}
