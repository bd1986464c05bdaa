package garneRio.EduYunClient.ui.edunews.utils;

/** The news modules of the app (15 education news, 53 党建) as the server numbers them. */
public class EduNewsUtils {
    public static final int NEWS = 1;
    public static final int PARTY_BUILDING = 2;

    public static int getTransformModuleId(int moduleId) {
        return moduleId == 53 ? PARTY_BUILDING : NEWS;
    }
}
