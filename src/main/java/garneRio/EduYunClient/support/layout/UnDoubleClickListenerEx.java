package garneRio.EduYunClient.support.layout;

/**
 * A click listener that drops the second click of a double click; screens hand one out from
 * getUnDoubleClickListener.
 */
public abstract class UnDoubleClickListenerEx extends UnDoubleClickListener {
}
