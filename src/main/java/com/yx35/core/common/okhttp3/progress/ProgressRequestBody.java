/*
 * Wraps an OkHttp RequestBody so its upload can be followed. Content type and length come from the
 * wrapped body. writeTo sends the wrapped body's bytes through a counting sink, which calls the
 * listener after every write it receives with the running byte count.
 */
package com.yx35.core.common.okhttp3.progress;

import com.yx35.core.common.okhttp3.listener.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports each write, with the total so far, to the listener.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once per writeTo. If the wrapped body reports -1, meaning unknown,
        // done stays false on every call.
        final long contentLength = contentLength();
        Sink counting = new ForwardingSink(sink) {
            private long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                progressListener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
            }
        };
        // The buffer sits in front of the counting sink, so the listener fires once per chunk
        // passed down, not once per small write by the wrapped body.
        BufferedSink bufferedSink = Okio.buffer(counting);
        requestBody.writeTo(bufferedSink);
        // The flush pushes the last buffered bytes through the counter. Without it, the final
        // progress call, where done becomes true, would not happen here.
        bufferedSink.flush();
    }
}
