/*
 * Keeps caller-owned lists of Netease NIM Observer objects and fans an event out to them; a flag
 * picks register or unregister, and a null list or observer makes either call a no-op.
 */
package garneRio.EduYunClient.receiver;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

public class ObserverUtils {

    /**
     * 根据注册还是反注册处理
     */
    public static  <T> void registerObservers(List<Observer<T>> observers, Observer<T> o, boolean register) {
        if(observers == null || o == null)
        {
            return;
        }

        // Add does not check for duplicates, so registering twice delivers each event twice, while
        // remove drops only the first match.
        if (register) {
            observers.add(o);
        } else {
            observers.remove(o);
        }
    }

    public static <T> void notifyObservers(List<Observer<T>> observers,T t)
    {
        if(observers == null || observers.isEmpty())
        {
            return;
        }

        // Iterates a snapshot so an observer may register or unregister from inside onEvent
        // without disturbing the loop.
        List<Observer<T>> mTemp = new ArrayList<>(observers.size());
        mTemp.addAll(observers);
        for(Observer<T> observer:mTemp)
        {
            observer.onEvent(t);
        }
    }
}
