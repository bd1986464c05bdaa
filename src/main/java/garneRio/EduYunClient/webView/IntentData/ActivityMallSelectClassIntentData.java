/*
 * Intent payload that carries the mall classes already chosen and answers whether a given class ID
 * is among them.
 */
package garneRio.EduYunClient.webView.IntentData;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;

public class ActivityMallSelectClassIntentData extends EduYunIntentData {

    private static final long serialVersionUID = -8472740656108558488L;
    public List<MallClassEntity> hasSelected = new ArrayList<>();

    /**
     * Linear scan of hasSelected. Returns false when the list is null or empty, or when no entry's
     * classID matches.
     */
    public boolean isSelected(Integer classIDs)
    {
        for(int i=0;hasSelected!=null&&i<hasSelected.size();i++)
        {
            if(hasSelected.get(i).classID==classIDs)
                return true;
        }
        return false;
    }
}
