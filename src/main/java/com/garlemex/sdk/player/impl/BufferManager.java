package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;
import com.garlemex.sdk.player.networkcheck.NetworkStateListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * <p>
 * The BufferManager class uses the HttpClient downloader in order to write the downloaded media into a local buffer file.
 * </p>
 */
public final class BufferManager extends AbstractBufferManager {

    /**
     * Task that downloads the media from the server.
     */
    private DownloadTask downloadTask;

    /**
     * the download task state.
     */
    private volatile BufferState state = BufferState.PAUSED;

    /**
     * the uri that are currently being downloaded.
     */
    private final URI uri;

    /**
     * the length of the track that are currently being downloaded.
     */
    private long trackLength;

    /**
     * the total number of received bytes from the deezer servers.
     */
    private long receivedBytes;

    /**
     * Download progress as a percentage of trackLength, from 0 to 100; it stays 0 while the length
     * is unknown. It is reported with every error and state change.
     */
    private double progress;

    /**
     * Progress value sent in the last progress notification. It is reset to 0 for each new
     * DownloadTask.
     */
    private double lastReceivedProgress;

    /**
     * Smallest rise, in percentage points, between two progress notifications.
     */
    private double progressStep = 3.0D;

    private final String pathBufferFile;

    /**
     * Bytes written once at the start of the buffer file, ahead of the media. getSize counts them.
     */
    private final byte[] header;

    private final NetworkStateChecker networkChecker;

    /**
     * the download thread waits on this object while paused.
     */
    private final Object pauseLock = new Object();

    private HttpClient httpClient;

    /** Constructor
     * @param httpClient
     * @param uri the uri that should be resolved.
     * @param header
     * @param pathBufferFile
     * @param networkChecker network state checker
     * @throws URISyntaxException if the uri cannot be parsed.
     */
    public BufferManager(HttpClient httpClient, String uri, byte[] header, String pathBufferFile, NetworkStateChecker networkChecker) throws URISyntaxException {
        this(httpClient, new URI(uri), header, pathBufferFile, networkChecker);
    }

    /** Constructor
     * @param httpClient
     * @param uri the uri that should be resolved.
     * @param header
     * @param pathBufferFile
     * @param networkChecker network state checker
     */
    private BufferManager(HttpClient httpClient, URI uri, byte[] header, String pathBufferFile, NetworkStateChecker networkChecker) {
        if (httpClient == null) {
            throw new InvalidParameterException("Null httpClient are not supported.");
        }
        if (uri == null) {
            throw new InvalidParameterException("Null uri are not supported.");
        }
        if (pathBufferFile == null) {
            throw new InvalidParameterException("Null pathBufferFile are not supported.");
        }
        if (header == null) {
            throw new InvalidParameterException("Null header are not supported.");
        }
            
        this.httpClient = httpClient;
        this.uri = uri;
        this.pathBufferFile = pathBufferFile;
        this.networkChecker = networkChecker;
        if (networkChecker != null) {
            // The listener moves the state between STARTED and PAUSED, and the download thread
            // waits on that state.
            networkChecker.setNetworkStateListener(new NetworkListener());
        }
        // The header is copied so that later changes to the caller's array don't change what is
        // written to the file.
        this.header = new byte[header.length];
        System.arraycopy(header, 0, this.header, 0, header.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void start() {
        try {
            downloadTask = new DownloadTask(uri);
            // Start downloading from a new thread.
            new Thread(downloadTask).start();
            // The new thread starts while the state is still PAUSED, so it blocks on pauseLock
            // until STARTED is set here or the network comes back.
            if (networkChecker == null || networkChecker.isNetworkAvailable()) {
                setState(BufferState.STARTED);
            } else {
                setState(BufferState.PAUSED);
            }
        } catch (Exception e) {
            // Reached when the buffer file can't be created or opened; in that case no thread was
            // started.
            setState(BufferState.STOPPED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void stop() {
        // Does nothing if the download never started or was already stopped here.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
            setState(BufferState.STOPPED);
        }
    }

    /** @return the total size of the track being downloaded. */
    @Override
    public final long getSize() {
        // trackLength is 0 until a response carries a parsable Content-Range or a full body its
        // Content-Length, so until then this is only the header length. Example: a length of
        // 4000000 with a 16-byte header gives 4000016.
        return trackLength + header.length;
    }

    /**
     * the download task that is launched on a new thread in order to iterate through the byte ranges.
     */
    private final class DownloadTask implements Runnable {
        private final URI uri;

        private boolean cancelled;

        private OutputStream output;

        /**
         * @param uri the uri to be downloaded.
         * @throws IOException if an error occurs while trying to open the stream.
         */
        public DownloadTask(URI uri) throws IOException {
            this.uri = uri;
            // These counters belong to the outer instance. Resetting them makes the range requests
            // start again at byte 0.
            receivedBytes = 0;
            lastReceivedProgress = 0;

            File file = new File(pathBufferFile);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    throw new IOException("Impossible to create buffer file.");
                }
            }

            // A FileOutputStream without append truncates any existing buffer file.
            output = new FileOutputStream(pathBufferFile);
        }

        public final void cancel() {
            cancelled = true;
        }

        @Override
        public final void run() {
            URI currentUri = uri;

            // The media is downloaded in ranges of 500000 bytes.
            long beginning = 0;
            // end is exclusive, so the first request asks for "bytes=0-499999".
            long end = 500000L;
            int consecutiveNoDataReadDownloads = 0;
            while (!cancelled && (state != BufferState.STOPPED)) {
                // Block on the pauseLock while the download is paused.
                synchronized (pauseLock) {
                    // The state is checked again after every wake-up, so the thread only goes on
                    // once the state is no longer PAUSED.
                    while (state == BufferState.PAUSED) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt does not end the pause; the thread reports an error and
                            // waits again.
                            notifyBufferError(e, progress);
                        }
                    }
                }
                // Woken by a stop, it asks for no further range.
                if (state == BufferState.STOPPED) {
                    break;
                }

                try {
                    long bytesWritten = downloadRange(currentUri, output, beginning, end);
                    // Reset the failure counter once data was received.
                    if (bytesWritten != 0) {
                        consecutiveNoDataReadDownloads = 0;
                    }
                    
                } catch (Exception e) {
                    // Failures while paused are not counted. The counter only grows on exceptions,
                    // so a range that returns 0 bytes without throwing leaves it unchanged. The
                    // third failure in a row stops the buffer.
                    if (state != BufferState.PAUSED) {
                        consecutiveNoDataReadDownloads++;
                        if (consecutiveNoDataReadDownloads >= 3) {
                            notifyBufferError(e, progress);
                            setState(BufferState.STOPPED);
                        }
                    }
                }

                // receivedBytes counts media bytes only, not the header, so a short response
                // resumes where it ended. Example: after 500000 bytes the next request is
                // "bytes=500000-999999".
                beginning = receivedBytes;
                end = 500000L + receivedBytes;
            }

            // Finished the download.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    notifyBufferError(e, progress);
                }
            }
            // This has no effect if the state is already STOPPED.
            setState(BufferState.STOPPED);
        }
    }

    /** Get the bytes wanted range and write them into a stream.
     * @param uri the uri to be downloaded.
     * @param output the output stream to write into.
     * @param beginning the first byte of the range.
     * @param end the byte right after the last byte of the range.
     * @return the number of bytes downloaded.
     * @throws IOException if the connection fails or drops, for the download loop to count and retry.
     */
    private long downloadRange(URI uri, OutputStream output, long beginning, long end) throws IOException {
        long bytesWritten = 0;
        InputStream is = null;

        HttpGet get = new HttpGet(uri);
        BasicHttpParams httpParameters = new BasicHttpParams();
        get.setParams(httpParameters);
        // Connect and read timeouts are 30 seconds each.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);

        // The last byte of an HTTP Range is inclusive, hence end - 1.
        get.setHeader("Range", "bytes=" + beginning + "-" + (end - 1));
        try {
            is = openStream(get);
        } catch (ClientProtocolException e) {
            // On a protocol error the buffer is stopped, and the download loop then exits.
            notifyBufferError(e, progress);
            setState(BufferState.STOPPED);
        } catch (IllegalStateException e) {
            notifyBufferError(e, progress);
            setState(BufferState.STOPPED);
        } catch (IOException e) {
            notifyBufferError(e, progress);
            throw e;
        } finally {
            if (is != null) {
                try {
                    bytesWritten = copyStream(is, output);
                    // The download is complete once every byte of the known length has arrived.
                    // When the length is 0 (unknown), this holds only if nothing has been received
                    // yet.
                    if (receivedBytes == trackLength) {
                        setState(BufferState.STOPPED);
                    }
                } catch (FileNotFoundException e) {
                    notifyBufferError(e, progress);
                    setState(BufferState.STOPPED);
                } catch (IOException e) {
                    notifyBufferError(e, progress);
                    throw e;
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // Don't care.
                    }
                }
            }

        }

        // Returns 0 when the stream could not be opened.
        return bytesWritten;
    }

    /** Copies one stream into another
     * @param from the source stream
     * @param to the destination stream
     * @return the number of bytes written
     * @throws IOException if something goes wrong
     */
    private long copyStream(InputStream from, OutputStream to) throws IOException {
        long bytesWritten = 0;

        // The difference from this starting point gives the bytes received in this call, not
        // counting the header.
        long startOfSequence = receivedBytes;
        byte[] buf = new byte[51200];
        int len;
        while ((len = from.read(buf)) != -1) {
            // The header is written only before the first media bytes of the file.
            if (receivedBytes == 0) {
                // Add our own header at the beginning of the file.
                to.write(header);
            }
            receivedBytes += len;

            // Notify progress if interval set.
            if(trackLength != 0) {
                // Example: 1500000 of 5000000 bytes gives 30.0.
                progress = 100 * (double) receivedBytes / (double) trackLength;
                final double delta = progress - lastReceivedProgress;
                // With a step of 3, notifications come at about 3, 6, 9 and so on; smaller gains
                // are held back.
                if(delta >= progressStep) {
                    lastReceivedProgress = progress;
                    notifyBufferProgress(lastReceivedProgress);
                }
            }

            to.write(buf, 0, len);
        }

        bytesWritten = receivedBytes - startOfSequence;

        return bytesWritten;
    }

    /** Get the total length of the stream that is being read if possible
     * @param response the http response.
     * @return the total number of bytes, or 0 if unknown.
     */
    private long parseTrackLength(HttpResponse response) {
        try {
            Header header = response.getFirstHeader("Content-Range");
            if (header != null) {
                String contentRange = header.getValue();
                // "bytes 0-499999/4000000" gives 4000000. A "*" total, a missing header or a value
                // outside int range fails to parse, so 0 is returned.
                return Integer.parseInt(contentRange.substring(contentRange.lastIndexOf('/') + 1));
            }
        } catch (Exception e) {
            // Don't care.
        }
        return 0;
    }

    /** Executes the request and opens the response content stream.
     * @param get the http get method to execute.
     * @return the content stream of the response, uncompressed if it was gzipped.
     * @throws IllegalStateException if something goes wrong
     * @throws IOException if something goes wrong
     * @throws ClientProtocolException if something goes wrong
     */
    private InputStream openStream(HttpGet get) throws IOException, ClientProtocolException {
        InputStream is = null;

        HttpResponse r = null;
        try {
            r = httpClient.execute(get);

            // Check that the response is really what we were expecting
            int status = r.getStatusLine().getStatusCode();
            // 200 is a full body, from byte 0, so it is taken only while nothing has been received;
            // 206 is a partial range; any other status is treated as failure.
            if ((status != 200 || receivedBytes != 0) && status != 206) {
                // The body is consumed before throwing so that the connection is released.
                consumeResponse(r);
                throw new IOException("Url could not be resolved on Deezer servers. Received http response code: " + status);
            }

            // This is overwritten on every response. A full body is the whole track, so its length
            // is the body's (0 if unknown).
            trackLength = status == 200 ? Math.max(r.getEntity().getContentLength(), 0) : parseTrackLength(r);
            is = r.getEntity().getContent();

            // Check if the content is gzipped to uncompress it.
            Header contentEncoding = r.getFirstHeader("Content-Encoding");
            // Gzipped bodies are decoded here, so the byte counts are of decompressed data.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            }
        } catch (IllegalStateException e) {
            // The response is consumed on failure, then the same exception is rethrown.
            consumeResponse(r);
            throw e;
        } catch (IOException e) {
            consumeResponse(r);
            throw e;
        }

        return is;
    }

    /** Consumes a response.
     *
     * @param response
     *            the response to be consumed.
     * @throws IOException
     *             in case of IO error.
     */
    private static void consumeResponse(HttpResponse response) throws IOException {
        if (response != null && response.getEntity() != null) {
            response.getEntity().consumeContent();
        }
    }

    /** Set the current state.
     * @param newState the new state to reach.
     */
    private synchronized void setState(BufferState newState) {
        // Setting the same state again does nothing and sends no notification.
        if (newState == null) {
            throw new IllegalStateException("BufferManager can't have a null state.");
        }
        if (state != newState) {
            // STOPPED is final: any attempt to leave it reports an error and then throws.
            if (state == BufferState.STOPPED) {
                IllegalStateException e = new IllegalStateException("BufferManager can't change state after having entered stopped state.");
                notifyBufferError(e, progress);
                throw e;
            } else {
                state = newState;
                // Wakes the download thread that waits on pauseLock in run.
                if(newState == BufferState.STARTED) {
                    try {
                        synchronized (pauseLock) {
                            // If we were paused, resume the download.
                            pauseLock.notifyAll();
                        }
                    } catch (IllegalStateException e) {
                        // Ignore.
                    }
                } else if (newState == BufferState.STOPPED) {
                    // Cancelling makes the download loop exit after its current range.
                    if (downloadTask != null) {
                        downloadTask.cancel();
                    }
                    // A download thread paused on pauseLock wakes up to exit.
                    synchronized (pauseLock) {
                        pauseLock.notifyAll();
                    }
                }
                notifyBufferStateChanged(newState, progress);
            }
        }
    }

    /**
     * NetworkListener, called if the network change its state.
     */
    private final class NetworkListener implements NetworkStateListener {

        @Override
        public final void networkStateChanged(boolean available) {
            // Network changes after a stop are ignored; otherwise setState would throw. The check
            // and the change hold setState's lock, so a stop can't come in between.
            synchronized (BufferManager.this) {
                if (state != BufferState.STOPPED) {
                    setState(available ? BufferState.STARTED : BufferState.PAUSED);
                }
            }
        }
    }
}
