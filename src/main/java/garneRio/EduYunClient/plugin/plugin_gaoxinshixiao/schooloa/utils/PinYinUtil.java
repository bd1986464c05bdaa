package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/** Pinyin of a name (lower case, no tones); characters without a reading are kept as they are. */
public class PinYinUtil {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String getPinYin(String text) {
        return convert(text, false);
    }

    /** The first letter of each character's reading, e.g. "王芳" gives "wf"; "#" for an empty text. */
    public static String getPinYinFirstLetter(String text) {
        String s = convert(text, true);
        return s.isEmpty() ? "#" : s;
    }

    private static String convert(String text, boolean first) {
        StringBuilder sb = new StringBuilder();
        if (text == null)
            return "";
        for (char c : text.toCharArray()) {
            String[] all = null;
            try {
                all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String p = all == null || all.length == 0 ? String.valueOf(c) : all[0];
            sb.append(first ? p.substring(0, 1) : p);
        }
        return sb.toString();
    }
}
