package com.ixnenix.gym7;

import com.garlemex.sdk.player.event.BufferManagerListener;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.impl.BufferManager;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;
import com.garlemex.sdk.player.networkcheck.NetworkStateListener;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's BufferManager (a library class, used by no screen): it downloads a track from a server on
 * this machine into a buffer file, in ranges, with progress, and holds while the network is gone.
 */
public class MusicBufferManagerTest {

    private volatile NetworkStateListener mNetwork;
    private volatile boolean mNetworkUp = true;
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private final List<Double> mProgress = new CopyOnWriteArrayList<>();
    private final CountDownLatch mStopped = new CountDownLatch(1);

    @Test
    public void downloadsATrackWithProgressAndHoldsWhileTheNetworkIsGone() throws Exception {
        byte[] track = new byte[1200000];
        new Random(7).nextBytes(track);
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/previews/track.mp3", exchange -> {
            String[] range = exchange.getRequestHeaders().getFirst("Range").replace("bytes=", "").split("-");
            int from = Integer.parseInt(range[0]);
            int to = Math.min(Integer.parseInt(range[1]), track.length - 1);
            mEvents.add("GET " + from);
            asked.countDown();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + track.length);
            exchange.sendResponseHeaders(206, to - from + 1);
            exchange.getResponseBody().write(track, from, to - from + 1);
            exchange.close();
        });
        server.start();
        File file = File.createTempFile("buffer", ".mp3");
        byte[] header = {'G', 'X'};
        BufferManager buffer = newBuffer("http://127.0.0.1:" + server.getAddress().getPort() + "/previews/track.mp3", file, header);
        try {
            buffer.start();
            assertTrue(asked.await(5, TimeUnit.SECONDS));
            // The network goes while the first range comes in: the buffer asks for nothing more
            mNetworkUp = false;
            mNetwork.networkStateChanged(false);
            answer.countDown();
            Thread.sleep(300);
            assertEquals(500000 + header.length, file.length());
            mEvents.add("network back");
            mNetworkUp = true;
            mNetwork.networkStateChanged(true);
            assertTrue(mStopped.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        // A state change is reported just after the download thread is let go, so the two may come in either order
        assertEquals(Set.of("STARTED", "GET 0"), Set.copyOf(mEvents.subList(0, 2)));
        assertEquals(List.of("PAUSED", "network back"), mEvents.subList(2, 4));
        assertEquals(Set.of("STARTED", "GET 500000", "GET 1000000"), Set.copyOf(mEvents.subList(4, 7)));
        assertEquals(List.of("STOPPED"), mEvents.subList(7, mEvents.size()));
        for (int i = 1; i < mProgress.size(); i++) {
            assertTrue(mProgress.get(i) >= mProgress.get(i - 1) + 3.0);
        }
        assertTrue(mProgress.get(mProgress.size() - 1) > 97.0);
        byte[] written = Files.readAllBytes(file.toPath());
        assertArrayEquals(header, Arrays.copyOf(written, header.length));
        assertArrayEquals(track, Arrays.copyOfRange(written, header.length, written.length));
        file.delete();
    }

    /** A buffer manager downloading url into file, whose network is mNetworkUp and whose events go to mEvents, mProgress and mStopped. */
    private BufferManager newBuffer(String url, File file, byte[] header) throws Exception {
        // A plain-HTTP client: the SSL parts of httpclient clash with android-all's older copies on this class path
        BufferManager buffer = new BufferManager(HttpClients.createMinimal(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())),
                url, header, file.getPath(), new NetworkStateChecker() {
                    @Override
                    public void setNetworkStateListener(NetworkStateListener listener) {
                        mNetwork = listener;
                    }

                    @Override
                    public boolean isNetworkAvailable() {
                        return mNetworkUp;
                    }
                });
        buffer.setBufferManagerListener(new BufferManagerListener() {
            @Override
            public void onBufferError(Exception exception, double progress) {
                mEvents.add("error " + exception);
            }

            @Override
            public void onBufferProgress(double percent) {
                mProgress.add(percent);
            }

            @Override
            public void onBufferStateChanged(BufferState state, double progress) {
                mEvents.add(state.name());
                if (state == BufferState.STOPPED) {
                    mStopped.countDown();
                }
            }
        });
        return buffer;
    }

    /** Stopped while it waits for the network, the download ends: its thread asks for nothing more and lets the buffer file go. */
    @Test
    public void stoppedWhileTheNetworkIsGoneTheDownloadEnds() throws Exception {
        mNetworkUp = false;
        File file = File.createTempFile("buffer", ".mp3");
        BufferManager buffer = newBuffer("http://127.0.0.1:9/previews/track.mp3", file, new byte[0]);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        buffer.start();
        Thread.sleep(300);
        Set<Thread> download = new HashSet<>(Thread.getAllStackTraces().keySet());
        download.removeAll(before);
        buffer.stop();
        for (Thread thread : download) {
            thread.join(3000);
            assertEquals(false, thread.isAlive());
        }
        file.delete();
        assertEquals(List.of("STOPPED"), mEvents);
    }

    /** The connection drops halfway through the first range: the download goes on from where it broke off to the whole track. */
    @Test
    public void aDroppedConnectionResumesWhereTheRangeBrokeOff() throws Exception {
        download(true);
    }

    /** A server that ignores the Range header sends the whole track once, with 200: that is the download. */
    @Test
    public void aServerIgnoringRangesGivesTheWholeTrackInOneAnswer() throws Exception {
        assertEquals(List.of("GET 0"), download(false));
    }

    /** Downloads a track with the network up, from a server answering ranges (its first answer breaking off halfway) or not; checks the buffer file and returns the requests. */
    private List<String> download(boolean ranges) throws Exception {
        byte[] track = new byte[1200000];
        new Random(7).nextBytes(track);
        AtomicBoolean cut = new AtomicBoolean(ranges);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/previews/track.mp3", exchange -> {
            String[] range = exchange.getRequestHeaders().getFirst("Range").replace("bytes=", "").split("-");
            mEvents.add("GET " + range[0]);
            int from = ranges ? Integer.parseInt(range[0]) : 0;
            int to = ranges ? Math.min(Integer.parseInt(range[1]), track.length - 1) : track.length - 1;
            if (ranges) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + track.length);
            }
            exchange.sendResponseHeaders(ranges ? 206 : 200, to - from + 1);
            exchange.getResponseBody().write(track, from, cut.getAndSet(false) ? (to - from + 1) / 2 : to - from + 1);
            exchange.close();
        });
        server.start();
        File file = File.createTempFile("buffer", ".mp3");
        byte[] header = {'G', 'X'};
        newBuffer("http://127.0.0.1:" + server.getAddress().getPort() + "/previews/track.mp3", file, header).start();
        try {
            assertTrue(mStopped.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        byte[] written = Files.readAllBytes(file.toPath());
        file.delete();
        assertArrayEquals(header, Arrays.copyOf(written, header.length));
        assertArrayEquals(track, Arrays.copyOfRange(written, header.length, written.length));
        List<String> asked = new ArrayList<>();
        for (String event : mEvents) {
            if (event.startsWith("GET")) {
                asked.add(event);
            }
        }
        return asked;
    }
}
