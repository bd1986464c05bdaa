package device;

/**
 * Stands in for the phone's camera (a device the JVM has not): the scanner opens it and asks for
 * preview frames; a frame handed over with show() (greyscale pixels, one byte each) goes to the
 * one waiting request, or to the next one.
 */
public class CameraDevice {
    public interface FrameCallback {
        void onFrame(byte[] luminance, int width, int height);
    }

    private static CameraDevice current;
    private static byte[] pending;
    private static int pendingWidth, pendingHeight;
    private FrameCallback waiting;

    public static synchronized CameraDevice open() {
        pending = null;// a newly opened camera has seen nothing yet
        current = new CameraDevice();
        return current;
    }

    public synchronized void requestFrame(FrameCallback callback) {
        waiting = callback;
        deliver();
    }

    public void release() {
        synchronized (CameraDevice.class) {
            if (current == this)
                current = null;
        }
        waiting = null;
    }

    /** The camera sees a picture. */
    public static synchronized void show(byte[] luminance, int width, int height) {
        pending = luminance;
        pendingWidth = width;
        pendingHeight = height;
        if (current != null)
            current.deliver();
    }

    private void deliver() {
        FrameCallback cb;
        byte[] frame;
        synchronized (CameraDevice.class) {
            if (waiting == null || pending == null)
                return;
            cb = waiting;
            frame = pending;
            waiting = null;
            pending = null;
        }
        cb.onFrame(frame, pendingWidth, pendingHeight);
    }
}
