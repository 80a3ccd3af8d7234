/*
 * Streams a file into the request sink in 2048-byte reads, passing the cumulative byte count to
 * the listener after each write. contentLength reports the file's current size to OkHttp up front.
 */
package app.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that streams a file and reports the running total of bytes written. The listener
 * is called on the thread that sends the request.
 */
public class FileRequestBody extends RequestBody {

    private static final int CHUNK_SIZE = 2048;

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }

    private final File file;
    private final MediaType contentType;
    private final ProgressListener listener;

    public FileRequestBody(File file, MediaType contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] buffer = new byte[CHUNK_SIZE];
        // Starts at zero on every call, so if writeTo runs again the progress restarts. For a
        // 5000-byte file read in full chunks the listener sees 2048, 4096, 5000; an empty file
        // never calls it.
        long written = 0;
        // Closes the file stream even when the sink throws; the sink itself is left open.
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                written += read;
                listener.onProgress(written);
            }
        }
    }
}
