/*
 * Extracts the file entries of a zip archive into an output directory on an AsyncTask background
 * thread and reports progress and the result to an IZipExtractorCallback. doInBackground calls
 * unzip, which first sums the known uncompressed entry sizes into mMax. It then copies each entry
 * through ProgressReportingOutputStream, whose write adds to the shared mProgress and publishes it
 * against mMax. On the UI thread, onProgressUpdate hands those values to the callback, and
 * onPostExecute reports success unless the task was cancelled or unzip returned -1.
 */
package org.cocos2dx.lua;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

    private final String TAG = "ZipExtractorTask";
    private final File mInput;
    private final File mOutput;

    /**
     * Bytes written so far across all entries, shared with the inner stream and never reset; an
     * AsyncTask executes only once anyway.
     */
    private long mProgress = 0;
    /**
     * Sum of the uncompressed sizes from getOriginalSize, the denominator for progress.
     */
    private long mMax = 0;

    private boolean mReplaceAll;
    private IZipExtractorCallback mCallback;

    public ZipExtractorTask(String in, String out, boolean replaceAll, IZipExtractorCallback callback) {
        mInput = new File(in);
        mOutput = new File(out);
        if (!mOutput.exists()) {
            // A mkdirs failure is only logged, and construction continues.
            if (!mOutput.mkdirs()) {
                Log.e(TAG, "Failed to make directories:" + mOutput.getAbsolutePath());
            }
        }
        mReplaceAll = replaceAll;

        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Long doInBackground(Void... params) {
        return unzip();
    }

    @Override
    protected void onPostExecute(Long result) {
        // unzip returns -1 when an I/O error stopped the extraction, reported as onFinish(false).
        if (mCallback != null) {
            if (isCancelled() || result < 0) {
                mCallback.onFinish(false);
            } else {
                mCallback.onFinish(true);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mCallback == null) {
            return;
        }
        // Values arrive as (progress, max) and are swapped for the callback, so
        // publishProgress(4096, 10000) becomes onProgress(10000, 4096). Single-value updates are
        // ignored.
        if (values.length > 1) {
            mCallback.onProgress(values[1], values[0]);
        }
    }

    private long unzip() {
        ZipFile zipFile = null;
        long size = 0;
        try {
            zipFile = new ZipFile(mInput);
            mMax = getOriginalSize(zipFile);
            // Publishes 0 before any bytes are written, so the callback learns the total first.
            // The (int) cast keeps only the low 32 bits of totals above Integer.MAX_VALUE.
            publishProgress(0, (int) mMax);

            Enumeration<? extends ZipEntry> entryEnum = zipFile.entries();
            ZipEntry zipEntry = null;
            while (entryEnum.hasMoreElements()) {
                zipEntry = entryEnum.nextElement();
                //如果生成文件时isDirectory()  为true
                if (zipEntry.isDirectory()) {
                    // Directory entries are skipped; the directories they name are made below from
                    // each file's parent.
                    continue;
                }
                File outFile = new File(mOutput, zipEntry.getName());
                // Skip entries that would resolve outside the output directory
                if (!outFile.getCanonicalPath().startsWith(mOutput.getCanonicalPath() + File.separator)) {
                    continue;
                }
                //如果指定文件的目录不存在,则创建之.
                if (!outFile.getParentFile().exists()) {
                    Log.e(TAG, "make=" + outFile.getParentFile().getAbsolutePath());
                    // The mkdirs result is unchecked. If it fails, opening the FileOutputStream
                    // throws FileNotFoundException, an IOException, and unzip returns -1.
                    outFile.getParentFile().mkdirs();
                }

                ProgressReportingOutputStream outputStream = new ProgressReportingOutputStream(outFile);

                // copy closes its buffered wrappers, which also closes outputStream and the
                // entry's input stream.
                size += copy(zipFile.getInputStream(zipEntry), outputStream);
                outputStream.close();
            }
        } catch (ZipException e) {
            e.printStackTrace();
            // Any I/O failure discards the running count and returns -1, which onPostExecute
            // reports as onFinish(false). Files already written stay on disk.
            size = -1;
        } catch (IOException e) {
            e.printStackTrace();
            size = -1;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Counts only bytes of extracted files; skipped directories and out-of-directory entries
        // add nothing.
        return size;
    }

    private long getOriginalSize(ZipFile file) {
        Enumeration<? extends ZipEntry> entryEnumeration = file.entries();
        long originalSize = 0;
        while (entryEnumeration.hasMoreElements()) {
            ZipEntry entry = entryEnumeration.nextElement();
            // getSize returns -1 when an entry's size is unknown. Such entries add nothing here,
            // so progress can end above mMax.
            if (entry.getSize() >= 0) {
                originalSize += entry.getSize();
            }
        }
        return originalSize;
    }

    /**
     * Errors are logged and thrown on, so that unzip reports the extraction as failed.
     */
    private int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
        // Writes pass through this buffer, so ProgressReportingOutputStream sees buffer-sized
        // chunks and progress moves in steps of up to 8 KB.
        BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, 8 * 1024)) != -1) {
                out.write(buffer, 0, n);
                // count is an int, so a single entry above Integer.MAX_VALUE bytes would overflow
                // it.
                count += n;
            }
            // Pushes the buffered tail to the file; that last write publishes the entry's final
            // progress.
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    private final class ProgressReportingOutputStream extends FileOutputStream {

        public ProgressReportingOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            // mProgress grows only after super.write succeeds, so a failed write is never counted.
            // For example, two 8192-byte writes with mMax 20000 publish (8192, 20000), then
            // (16384, 20000).
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
            publishProgress((int) mProgress, (int) mMax);
        }
    }
}
