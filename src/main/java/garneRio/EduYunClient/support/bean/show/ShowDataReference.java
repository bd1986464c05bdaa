package garneRio.EduYunClient.support.bean.show;

/**
 * The one holder of a show that every list holding it shares (see ShowDBImpl.getReference), so that
 * a changed show (a view or share counted, a detail read again) shows in all of them at once.
 */
public class ShowDataReference {
    private ShowData showData;

    public ShowDataReference(ShowData showData) {
        this.showData = showData;
    }

    public ShowData getShowData() {
        return showData;
    }

    public void setShowData(ShowData showData) {
        this.showData = showData;
    }
}
