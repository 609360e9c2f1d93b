/*
 * Copies the start of a video into a new MPEG-4 file on a worker thread, passing every track's
 * samples through unchanged until a sample's time passes the limit. shorten and cancel share the
 * static current job under the class lock. shorten cancels the running job, starts a new one, and
 * makes the new one wait for the old thread to end before copying. Each job reports through a
 * Handler on the main looper, clearing current if it still holds that job, and stays silent once
 * cancelled. A cancelled or failed copy deletes the destination file.
 */
package com.torritra.helper.videocompressor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Makes the shortened copy of a video for a post (its first maxMillis, tracks copied as they are)
 * on a background thread. One job runs at a time; cancel stops it and drops the copy.
 */
public class VideoCompressor {

    public interface CompressListener {
        void onSuccess(String outputPath);

        void onFailure(String message);
    }

    /**
     * This is the job whose result will be delivered; shorten, cancel and the Runnable posted by
     * deliver all read or write it under the class lock.
     */
    private static Job current;

    private static class Job extends Thread {
        final String source;
        final String destination;
        final long maxMillis;
        final CompressListener listener;
        final Handler mainThread = new Handler(Looper.getMainLooper());
        /**
         * This is volatile because cancel sets it on the caller's thread while the worker loop and
         * the main thread read it.
         */
        volatile boolean cancelled;
        Job previous;

        Job(String source, String destination, long maxMillis, CompressListener listener) {
            this.source = source;
            this.destination = destination;
            this.maxMillis = maxMillis;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // Waiting for the replaced job means two jobs never copy at the same time.
                if (previous != null) {
                    previous.join();
                    previous = null;
                }
            } catch (InterruptedException e) {
                // If the wait is interrupted, the copy still goes ahead; the interrupt flag is
                // restored for code that checks it later.
                Thread.currentThread().interrupt();
            }
            try {
                copy();
                if (!cancelled) {
                    deliver(true, destination);
                }
            } catch (IOException | RuntimeException e) {
                // This removes a partial file; a failure before the muxer creates the file leaves
                // nothing to delete.
                new File(destination).delete();
                if (!cancelled) {
                    // Some exceptions carry no message, so the exception's own text is used
                    // instead.
                    deliver(false, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        }

        private void copy() throws IOException {
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = null;
            try {
                extractor.setDataSource(source);
                muxer = new MediaMuxer(destination, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // This maps each extractor track index to the index the muxer gave that track.
                int[] tracks = new int[extractor.getTrackCount()];
                // The buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that any
                // track declares.
                int bufferSize = 1024 * 1024;
                for (int i = 0; i < tracks.length; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    // Every track is selected, so the single read loop below receives samples from
                    // all of them.
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
                // MediaMuxer needs every addTrack call made before start.
                muxer.start();
                ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // The limit is in microseconds: maxMillis 15000 gives 15,000,000.
                long limit = maxMillis * 1000;
                while (!cancelled) {
                    info.offset = 0;
                    info.size = extractor.readSampleData(buffer, 0);
                    // The loop ends at end of stream (negative size) or at the first sample of any
                    // track past the limit; a sample exactly at the limit is still written.
                    if (info.size < 0 || extractor.getSampleTime() > limit) {
                        break;
                    }
                    info.presentationTimeUs = extractor.getSampleTime();
                    // The extractor's sync flag becomes the muxer's key-frame flag; no other flags
                    // are carried over.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                    extractor.advance();
                }
                muxer.stop();
            } finally {
                extractor.release();
                if (muxer != null) {
                    muxer.release();
                }
                // This runs after release, so the muxer no longer holds the file when it is
                // deleted.
                if (cancelled) {
                    new File(destination).delete();
                }
            }
        }

        private void deliver(final boolean success, final String result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (VideoCompressor.class) {
                        // Only the job still held in current clears it, so a newer job started by
                        // shorten keeps its slot.
                        if (current == Job.this) {
                            current = null;
                        }
                    }
                    // cancelled is checked again here because cancel can run between the post and
                    // this Runnable.
                    if (cancelled) {
                        return;
                    }
                    if (success) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFailure(result);
                    }
                }
            });
        }
    }

    /**
     * Copies the first maxMillis of the video at source to destination; the listener hears the
     * result on the main thread.
     */
    public static synchronized void shorten(String source, String destination, long maxMillis, CompressListener listener) {
        // The old job is captured before cancel sets current to null, so the new job can wait for
        // its thread.
        Job previous = current;
        cancel();
        current = new Job(source, destination, maxMillis, listener);
        current.previous = previous;
        current.start();
    }

    /**
     * Stops the running job, if any; its listener is not called.
     */
    public static synchronized void cancel() {
        if (current != null) {
            // The thread is not stopped here; it leaves its loop at the next sample and deletes
            // its file.
            current.cancelled = true;
            current = null;
        }
    }
}
