package org.cocos2dx.lua;

/**
 * Progress and completion of a ZipExtractorTask, reported on the main thread.
 */
public interface IZipExtractorCallback {
    void onProgress(int max, int progress);

    /**
     * The value is boxed, so it can be null and needs a check before unboxing.
     */
    void onFinish(Boolean isFinish);
}
