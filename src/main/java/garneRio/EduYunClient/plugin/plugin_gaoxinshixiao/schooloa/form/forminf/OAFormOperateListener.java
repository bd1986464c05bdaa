package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.forminf;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;

/**
 * What a form row asks its screen to do: pick a date (several days when multi), a date and time,
 * one of its options, pictures, a recording, an attachment, classes, teachers or subjects; play a
 * recording and tell whether one is playing.
 */
public interface OAFormOperateListener {
    void onOAFormSelectDate(OAForm form, int position, boolean multi);

    void onOAFormSelectDateTime(OAForm form, int position);

    void onOAFormSelectParam(OAForm form, int position);

    void onOAFormSelectPicture(OAForm form, int position);

    void onOAFormClickPicture(OAForm form, int position, int indexPosition);

    void onOAFormClickRecording(OAForm form, int position);

    void onOAFormPlayAudio(String url, int position);

    boolean onOAFormIsAudioPlay(String url);

    void onOAFormSelectFujian(OAForm form, int position);

    void onOAFormSelectClass(OAForm form, int position, OASelectSDEnumUtils selectSDEnumUtils);

    void onOAFormSelectTeacher(OAForm form, int position, OASelectSDEnumUtils selectSDEnumUtils);

    void onOAFormSelectSubject(OAForm form, int position, OASelectSDEnumUtils selectSDEnumUtils);
}
