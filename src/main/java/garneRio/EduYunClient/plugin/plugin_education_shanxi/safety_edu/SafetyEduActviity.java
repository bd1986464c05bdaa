/*
 * Same list, search and history as the resource center, with func_id SAFETY_EDU and its own title.
 * getFuncId is read when the adapter is built and on each load.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu;

import garneRio.EduYunClient.plugin.plugin_education_shanxi.ShanxiResourseCenterActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;

/**
 * 安全教育: the safety section's list with search.
 */
public class SafetyEduActviity extends ShanxiResourseCenterActivity {
    @Override
    protected int getFuncId() {
        return FuncType.SAFETY_EDU;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("安全教育");
        setDefaultBack();
    }
}
