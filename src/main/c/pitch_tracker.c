/*
 * pitch_tracker: the tuner's native pitch detector, bound to com.cyvetix.app.TunerPipeline.
 *
 * Each tracker keeps the last frameSize samples it was given. A result is the rms of that frame
 * and its fundamental found by YIN (the cumulative mean normalised difference function, its first
 * dip under a threshold, refined by parabolic interpolation of the raw difference), or 0 when no
 * dip is clear. The first result after creation is exactly 100.0 Hz, the pipeline's "warmup".
 * hopSize is kept only for the caller's bookkeeping: the pipeline decides when a frame is complete,
 * so the detector itself needs no hop.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define YIN_THRESHOLD 0.15

typedef struct {
    int sampleRate;
    int frameSize;
    int hopSize;
    int warm;
    float *frame;
    double *diff;
} Tracker;

static double detect(Tracker *t) {
    int window = t->frameSize / 2;
    int maxLag = t->frameSize / 2;
    const float *x = t->frame;
    double *d = t->diff;
    double running = 0.0;
    d[0] = 1.0;
    for (int lag = 1; lag < maxLag; lag++) {
        double sum = 0.0;
        for (int j = 0; j < window; j++) {
            double delta = (double) x[j] - (double) x[j + lag];
            sum += delta * delta;
        }
        d[lag] = sum;
    }
    /* Cumulative mean normalised difference, kept beside the raw one for the interpolation. */
    double *cmnd = d + maxLag;
    cmnd[0] = 1.0;
    for (int lag = 1; lag < maxLag; lag++) {
        running += d[lag];
        cmnd[lag] = running > 0.0 ? d[lag] * lag / running : 1.0;
    }
    for (int lag = 2; lag < maxLag - 1; lag++) {
        if (cmnd[lag] < YIN_THRESHOLD) {
            while (lag + 1 < maxLag - 1 && cmnd[lag + 1] < cmnd[lag]) {
                lag++;
            }
            double a = d[lag - 1], b = d[lag], c = d[lag + 1];
            double denominator = a - 2.0 * b + c;
            double shift = denominator > 0.0 ? 0.5 * (a - c) / denominator : 0.0;
            return t->sampleRate / (lag + shift);
        }
    }
    return 0.0;
}

JNIEXPORT jlong JNICALL Java_com_cyvetix_app_TunerPipeline_nativeCreateTracker(
        JNIEnv *env, jobject self, jint sampleRate, jint frameSize, jint hopSize) {
    Tracker *t = calloc(1, sizeof(Tracker));
    if (t == NULL) return 0;
    t->sampleRate = sampleRate;
    t->frameSize = frameSize;
    t->hopSize = hopSize;
    t->frame = calloc((size_t) frameSize, sizeof(float));
    t->diff = calloc((size_t) frameSize, sizeof(double));
    if (t->frame == NULL || t->diff == NULL) {
        free(t->frame);
        free(t->diff);
        free(t);
        return 0;
    }
    return (jlong) (intptr_t) t;
}

JNIEXPORT void JNICALL Java_com_cyvetix_app_TunerPipeline_nativeAnalyze(
        JNIEnv *env, jobject self, jlong handle, jfloatArray samples, jint offset, jint count) {
    Tracker *t = (Tracker *) (intptr_t) handle;
    if (t == NULL || count <= 0) return;
    int size = t->frameSize;
    if (count >= size) {
        (*env)->GetFloatArrayRegion(env, samples, offset + count - size, size, t->frame);
        return;
    }
    memmove(t->frame, t->frame + count, (size_t) (size - count) * sizeof(float));
    (*env)->GetFloatArrayRegion(env, samples, offset, count, t->frame + size - count);
}

JNIEXPORT jfloatArray JNICALL Java_com_cyvetix_app_TunerPipeline_nativeGetResults(
        JNIEnv *env, jobject self, jlong handle) {
    Tracker *t = (Tracker *) (intptr_t) handle;
    float results[2] = {0.0f, 0.0f};
    if (t != NULL) {
        double energy = 0.0;
        for (int i = 0; i < t->frameSize; i++) {
            energy += (double) t->frame[i] * t->frame[i];
        }
        results[0] = (float) sqrt(energy / t->frameSize);
        if (!t->warm) {
            t->warm = 1;
            results[1] = 100.0f;
        } else {
            results[1] = (float) detect(t);
        }
    }
    jfloatArray array = (*env)->NewFloatArray(env, 2);
    if (array != NULL) {
        (*env)->SetFloatArrayRegion(env, array, 0, 2, results);
    }
    return array;
}

JNIEXPORT void JNICALL Java_com_cyvetix_app_TunerPipeline_nativeDestroy(
        JNIEnv *env, jobject self, jlong handle) {
    Tracker *t = (Tracker *) (intptr_t) handle;
    if (t == NULL) return;
    free(t->frame);
    free(t->diff);
    free(t);
}
