package garneRio.EduYunClient.support.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * The people chosen across the contact screens while picking (for a chat, a growth record's
 * range, the mall...). A person is keyed by uid alone, or in a class by uid, the child a parent
 * is there for (0 otherwise) and class id, so one person can be chosen in one class and not in
 * another.
 */
public class ContactsSelectedUtils {
    public static final HashMap<String, PersonData> selectedData = new HashMap<>();
    /** The choice as it was when the picking began (see checkChosed). */
    public static final HashMap<String, PersonData> tempSelectedData = new HashMap<>();
    /** What the chosen people are for; set by the screen that starts the picking. */
    public static int sSendType;

    private static boolean sForResult;
    private static boolean sForGrowth;
    private static boolean sForMall;
    private static boolean sComplete;

    public static boolean forResult() {
        return sForResult;
    }

    public static void setForResult(boolean forResult) {
        sForResult = forResult;
    }

    public static boolean forGrowth() {
        return sForGrowth;
    }

    public static void setForGrowth(boolean forGrowth) {
        sForGrowth = forGrowth;
    }

    public static boolean forMall() {
        return sForMall;
    }

    public static void setForMall(boolean forMall) {
        sForMall = forMall;
    }

    /** Whether the picking is done (the screens still open then close). */
    public static boolean completeChosed() {
        return sComplete;
    }

    public static void completeChosed(boolean complete) {
        sComplete = complete;
    }

    public static void clear() {
        selectedData.clear();
        tempSelectedData.clear();
    }

    /**
     * Starts a picking with the people chosen before: only those whose uid is in selectedIds stay
     * chosen (none when it is null), and that choice is remembered.
     */
    public static void checkChosed(Collection<Long> selectedIds) {
        Iterator<Map.Entry<String, PersonData>> it = selectedData.entrySet().iterator();
        while (it.hasNext()) {
            PersonData person = it.next().getValue();
            if (selectedIds == null || person == null || !selectedIds.contains(person.uid))
                it.remove();
        }
        tempSelectedData.clear();
        tempSelectedData.putAll(selectedData);
    }

    /** Whether the choice differs from the one remembered when the picking began. */
    public static boolean hasSelectedChanged() {
        return !selectedData.keySet().equals(tempSelectedData.keySet());
    }

    public static boolean contains(long uid) {
        return selectedData.containsKey(key(uid));
    }

    public static boolean contains(long uid, long parentChild, long classId) {
        return selectedData.containsKey(key(uid, parentChild, classId));
    }

    public static void addSelected(long uid, PersonData person) {
        selectedData.put(key(uid), person);
    }

    public static void addSelected(long uid, long parentChild, long classId, PersonData person) {
        selectedData.put(key(uid, parentChild, classId), person);
    }

    public static void removeSelected(long uid) {
        selectedData.remove(key(uid));
    }

    public static void removeSelected(long uid, long parentChild, long classId) {
        selectedData.remove(key(uid, parentChild, classId));
    }

    static String key(long uid) {
        return String.valueOf(uid);
    }

    static String key(long uid, long parentChild, long classId) {
        return uid + "_" + parentChild + "_" + classId;
    }
}
