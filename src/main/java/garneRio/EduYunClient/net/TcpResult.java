package garneRio.EduYunClient.net;

/**
 * The answer to one request: its commands, whether the server took it, the reply's context text
 * (or the failure message) and the caller's own extend object.
 */
public class TcpResult {
    private final int maincommond;
    private final int subcommond;
    private final boolean successed;
    private final String content;
    private final Object extend;

    public TcpResult(int maincommond, int subcommond, boolean successed, String content, Object extend) {
        this.maincommond = maincommond;
        this.subcommond = subcommond;
        this.successed = successed;
        this.content = content;
        this.extend = extend;
    }

    public int getMaincommond() {
        return maincommond;
    }

    public int getSubcommond() {
        return subcommond;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public String getContent() {
        return content;
    }

    public Object getExtend() {
        return extend;
    }
}
