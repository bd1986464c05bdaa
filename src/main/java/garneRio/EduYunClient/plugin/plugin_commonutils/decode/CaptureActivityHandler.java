/*
 * Runs the scan loop one frame at a time. The constructor builds the decode hints, starts the
 * "decode" HandlerThread and requests the first frame. Each FRAME message arrives here on the main
 * looper and is forwarded to decodeHandler. decode then posts FOUND or NOT_FOUND back here.
 * NOT_FOUND requests the next frame, while FOUND goes to the activity and requests nothing, so
 * scanning pauses until restart_preview arrives. quitSynchronously stops the loop and discards
 * queued work.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.camera.CameraManager;

/**
 * The scanner's loop on the main thread: asks the camera for a frame, decodes it on a worker
 * thread, hands a found code to the activity and otherwise asks for the next frame.
 * R.id.restart_preview starts the loop again after a result.
 */
public class CaptureActivityHandler extends Handler {
    /**
     * Message codes on this handler; R.id.restart_preview is handled next to them.
     */
    private static final int FRAME = 1, FOUND = 2, NOT_FOUND = 3;
    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    /**
     * Used only on the decode thread and reset after every frame, so no state carries between
     * frames.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread thread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // Base hints are copied first, then the format list (only if non-empty) and the character
        // set overwrite their keys.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null)
            hints.putAll(baseHints);
        if (decodeFormats != null && !decodeFormats.isEmpty())
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null)
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
        thread.start();
        // Decoding runs on the worker looper so the main thread is never blocked by it.
        decodeHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        requestFrame();
    }

    private void requestFrame() {
        if (running)
            cameraManager.requestPreviewFrame(this, FRAME);
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The bytes are read as a luminance plane of width by height and cropped to the whole
            // frame, without mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        // Posted to this handler, so the outcome is handled on the main thread.
        obtainMessage(result != null ? FOUND : NOT_FOUND, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // Once quit, any message that still arrives is dropped.
        if (!running)
            return;
        if (msg.what == FRAME) {
            // The frame bytes and size move to the worker unchanged; decodeHandler ignores the
            // what value.
            decodeHandler.obtainMessage(0, msg.arg1, msg.arg2, msg.obj).sendToTarget();
        } else if (msg.what == FOUND) {
            // No new frame is requested here, which is what pauses the loop after a hit.
            activity.handleDecode((Result) msg.obj);
        } else if (msg.what == NOT_FOUND || msg.what == R.id.restart_preview) {
            requestFrame();
        }
    }

    public void quitSynchronously() {
        // running is cleared first so anything already queued is dropped. The join waits at most
        // 500 ms, an interrupt is re-asserted, and then the remaining messages are removed.
        running = false;
        thread.quit();
        try {
            thread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }
}
