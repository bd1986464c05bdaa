package garneRio.EduYunClient.support.util;

import java.io.Serializable;

/**
 * The base of the data that one screen hands the next as the extra "IntentData".
 */
public class EduYunIntentData implements Serializable {
}
