/*
 * Runs one recognition at a time. startRecognize queues a Session on a single-thread executor. The
 * session starts the AudioRecord, reads it in 40 ms chunks into a growing buffer and posts each
 * chunk's volume. On stop it passes the whole buffer, with its own copy of the extra parameters,
 * to SpeechRecognizer and parses the JSON answer into a VoiceEvent. The session field marks the
 * live session; each posted callback checks it, so a cancelled or replaced session reports
 * nothing. initRecorder must run before startRecognize.
 */
package com.iflytek.voicegamelib.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.log.Logger;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.voicegamelib.model.VoiceEvent;
import com.iflytek.voicegamelib.model.VoiceExParam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records from the microphone while recognising, reports the volume of what it hears, and on stop
 * hands the speech to the recogniser. Every callback runs on the main thread.
 */
public class VoiceController {

    private static final String TAG = "VoiceController";

    /**
     * 16 kHz mono 16-bit PCM throughout; the same rate is handed to the recogniser and used to
     * pace the reads.
     */
    private static final int SAMPLE_RATE = 16000;
    // 40 ms of samples per read, one volume report each
    private static final int CHUNK_SAMPLES = SAMPLE_RATE / 25;
    // the microphone cannot be recorded
    private static final int ERROR_RECORD = 20006;

    /**
     * A session calls onBegin once recording starts and onVolumeChange per chunk. It then calls
     * onEnd when recording ends, followed by onResult or onError. If a read fails, onError comes
     * without onEnd; if recording cannot start, onError comes alone.
     */
    public interface IVoiceCallBack {
        void onBegin();

        void onEnd();

        void onError(int errorCode, String errorMsg);

        void onVolumeChange(int vol);

        void onResult(VoiceEvent result);
    }

    /**
     * Every callback is posted here, so callbacks arrive on the main thread in the order the
     * session posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    // one session at a time touches the recorder
    private final ExecutorService recordExecutor = Executors.newSingleThreadExecutor();
    /**
     * Posted runnables call this without a null check, so it must be set before startRecognize.
     */
    private IVoiceCallBack voiceCallBack;
    private AudioRecord audioRecord;
    /**
     * Default parameters for the next session; each session takes its own copy when it starts.
     */
    private Map<String, String> exParams = new HashMap<String, String>();
    // the session from start until its answer, error or cancel; null when idle
    private Session session;

    public VoiceController(Context context) {
    }

    public void setVoiceCallBack(IVoiceCallBack voiceCallBack) {
        this.voiceCallBack = voiceCallBack;
    }

    /**
     * Sizes the record buffer to at least four chunks (640 samples × 2 bytes × 4 = 5120 bytes), or
     * to the platform minimum if that is larger.
     */
    public void initRecorder() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), CHUNK_SAMPLES * 2 * 4);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public void release() {
        cancel();
        // Captured locally because the field is cleared before the queued release runs.
        final AudioRecord record = audioRecord;
        audioRecord = null;
        // after any session still leaving the recorder
        recordExecutor.execute(new Runnable() {
            @Override
            public void run() {
                record.release();
            }
        });
        // shutdown still runs the queued release, but after it the executor takes no new session.
        recordExecutor.shutdown();
    }

    public void setExParams(VoiceExParam voiceExParam) {
        // Copies the map, so later changes to the VoiceExParam do not reach this controller; it
        // also drops any vad_eos set before.
        exParams = new HashMap<String, String>(voiceExParam.getExParams());
    }

    /**
     * @param vadEos milliseconds of silence that end the speech
     */
    public void setExParams(int vadEos, VoiceExParam voiceExParam) {
        // The order matters: setExParams replaces the whole map, so vad_eos is put afterwards and
        // overrides any vad_eos the TV sent.
        setExParams(voiceExParam);
        exParams.put("vad_eos", String.valueOf(vadEos));
    }

    public boolean isRecognizing() {
        // Stays true from startRecognize until the session's last callback is about to run or
        // cancel is called. That includes the time spent recognising after stopRecognize.
        return session != null;
    }

    public void startRecognize() {
        // A second start while one session is live is ignored, not queued.
        if (session != null) {
            Logger.logByTag(TAG).w("startRecognize: already recognising");
            return;
        }
        // The copy fixes this session's parameters; setExParams during the session affects only
        // later ones.
        session = new Session(audioRecord, new HashMap<String, String>(exParams));
        // On the single thread, a session started right after a cancel waits until the cancelled
        // one has stopped the recorder.
        recordExecutor.execute(session);
    }

    public void stopRecognize() {
        if (session != null) {
            // Only asks the loop to end. It ends after the current read and wait, then recognition
            // runs, and the session stays live until its result or error.
            session.stopped = true;
        }
    }

    public void cancel() {
        if (session != null) {
            // The flag stops the running session. Clearing the field makes every callback the
            // session already posted find another session and drop out.
            session.cancelled = true;
            session = null;
        }
    }

    private class Session implements Runnable {
        private final AudioRecord recorder;
        private final Map<String, String> params;
        /**
         * volatile because these flags are set on the caller's thread and read by the loop on the
         * executor thread.
         */
        private volatile boolean stopped = false;
        private volatile boolean cancelled = false;

        Session(AudioRecord recorder, Map<String, String> params) {
            this.recorder = recorder;
            this.params = params;
        }

        @Override
        public void run() {
            // Cancelled while still queued behind an earlier session, so the recorder is never
            // started.
            if (cancelled) {
                return;
            }
            try {
                // startRecording throws IllegalStateException for a recorder that did not
                // initialise; the session then ends with ERROR_RECORD.
                recorder.startRecording();
            } catch (IllegalStateException e) {
                Logger.logByTag(TAG).e("startRecording: " + e);
                postError(ERROR_RECORD, "录音失败");
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    voiceCallBack.onBegin();
                }
            });

            // Starts with one second of samples and doubles when the next chunk would not fit. A
            // chunk is at most 640 samples, so one doubling is always enough.
            short[] speech = new short[SAMPLE_RATE];
            int length = 0;
            short[] chunk = new short[CHUNK_SAMPLES];
            long startNanos = System.nanoTime();
            long total = 0;
            // Kept after the loop so that a negative value tells a read error apart from a stop or
            // cancel.
            int read = 0;
            while (!stopped && !cancelled) {
                read = recorder.read(chunk, 0, chunk.length);
                // A negative count is an AudioRecord error code; zero just loops again.
                if (read < 0) {
                    break;
                }
                if (length + read > speech.length) {
                    speech = Arrays.copyOf(speech, speech.length * 2);
                }
                System.arraycopy(chunk, 0, speech, length, read);
                length += read;
                postVolume(volumeOf(chunk, read));

                // A recorder that delivers faster than real time (no hardware behind it) is waited
                // for, so the speech lasts as long as the user spoke.
                total += read;
                // Example: after three chunks total is 1920 samples, i.e. 120 ms of audio. If only
                // 20 ms have passed since the start, the wait is 100 ms. A reader that is already
                // late gets a negative wait and does not sleep.
                long waitMillis = (startNanos + total * 1000000000L / SAMPLE_RATE - System.nanoTime()) / 1000000L;
                if (waitMillis > 0) {
                    try {
                        Thread.sleep(waitMillis);
                    } catch (InterruptedException e) {
                        // An interrupt ends recording like a stop: read is not negative, so the
                        // speech so far is still recognised.
                        break;
                    }
                }
            }
            // Reached on every exit from the loop, so the next session can start the recorder
            // again.
            recorder.stop();

            // A cancelled session ends here without posting anything, even if its read failed.
            if (cancelled) {
                return;
            }
            if (read < 0) {
                Logger.logByTag(TAG).e("read: " + read);
                postError(ERROR_RECORD, "录音失败");
                return;
            }
            // onEnd is posted before recognition, which blocks this executor thread rather than
            // the main one.
            post(new Runnable() {
                @Override
                public void run() {
                    voiceCallBack.onEnd();
                }
            });
            try {
                // Only the first length samples are speech; the rest of the buffer is spare room.
                String answer = SpeechRecognizer.recognize(speech, length, SAMPLE_RATE, params);
                // The answer is parsed straight into VoiceEvent, so its JSON keys must match
                // VoiceEvent's field names.
                final VoiceEvent result = gson.fromJson(answer, VoiceEvent.class);
                postLast(new Runnable() {
                    @Override
                    public void run() {
                        voiceCallBack.onResult(result);
                    }
                });
            } catch (SpeechRecognizer.SpeechException e) {
                // A recogniser failure also ends the session, passing on the recogniser's own code
                // and message.
                postError(e.getErrorCode(), e.getMessage());
            }
        }

        private void postVolume(final int volume) {
            post(new Runnable() {
                @Override
                public void run() {
                    voiceCallBack.onVolumeChange(volume);
                }
            });
        }

        private void postError(final int errorCode, final String errorMsg) {
            postLast(new Runnable() {
                @Override
                public void run() {
                    voiceCallBack.onError(errorCode, errorMsg);
                }
            });
        }

        /** Runs the callback on the main thread unless this session was cancelled meanwhile. */
        private void post(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dropped when cancel cleared the field or a newer session replaced it.
                    if (session == Session.this) {
                        callback.run();
                    }
                }
            });
        }

        /** Like post, and ends the session before its last callback. */
        private void postLast(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (session == Session.this) {
                        // Cleared first so that inside the callback isRecognizing is false and
                        // startRecognize accepts the next turn.
                        session = null;
                        callback.run();
                    }
                }
            });
        }
    }

    /**
     * Volume 0..30 from the loudness of the samples: 30 dB and below is 0, full scale is 30.
     */
    private static int volumeOf(short[] samples, int count) {
        // No samples gives 0 rather than a division by zero.
        if (count <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        // Power in dB of the mean square; the +1 keeps silence at log10(1) = 0 instead of minus
        // infinity.
        double db = 10 * Math.log10(sum / count + 1);
        // Each 2 dB above 30 is one step. A steady amplitude of 1000 gives a mean square of 1e6,
        // so 60 dB and volume 15. Full scale 32767 gives about 90.3 dB, i.e. 30.15, clamped to 30.
        // Silence gives -15, clamped to 0.
        return (int) Math.max(0, Math.min(30, (db - 30) / 2));
    }
}
