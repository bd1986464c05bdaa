/*
 * Holds one contact as stored in the PersonData table and derives display names and an index
 * letter from it. The annotated fields map to columns; remark and firstChar have no annotation and
 * exist only in memory. getShowName prefers remark and getRealName prefers real_name; both fall
 * back to nick_name and then to the uid as text. getChar computes an uppercase index letter from
 * one of these names and caches it.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 通讯录数据类，
 */
@db_table(name = "PersonData")
public class PersonData implements Serializable {
    private static final long serialVersionUID = 1L;

    @db_column(name = "uid")
    @db_primarykey
    public long uid;

    @db_column(name = "nick_name")
    public String nick_name; //昵称

    @db_column(name = "real_name")
    public String real_name; //真实名字，选择优先显示真实名字

    @db_column(name = "img")
    public String img; //头像

    @db_column(name = "img_thumbnail")
    public String img_thumbnail; //头像

    @db_column(name = "tel")
    public String tel;

	@db_column(name = "tel_published")
    public int tel_published; //电话能否看见

	@db_column(name = "isService")
    public int isService = 0; //是否服务号

    /**
     * Not a column, so it stays null after a database read until other code sets it.
     */
    public String remark; //备注

    /**
     * '1' means the index letter has not been computed yet; getChar returns any other value
     * unchanged.
     */
    public char firstChar = '1';

	/**
	 * true takes the name from getRealName, false from getShowName. The result is cached, so the
	 * flag only matters while firstChar is '1'. For example, nick_name "alice" gives 'A', and
	 * "3abc" gives '#'.
	 */
	public char getChar(boolean usename_1realname_2nickname){
		if(firstChar == '1'){
			String tmp;
			if(usename_1realname_2nickname){
				tmp = getRealName();
			}else{
				tmp = getShowName();
			}
			if(TextUtils.isEmpty(tmp)){
				firstChar = '#';
			}
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
			// A leading character in the range checked here is converted with pinyin4j in
			// uppercase, and the first letter of its first reading is kept; a conversion error
			// gives '#'.
			if(tmp.charAt(0) >= '\u4E00' && tmp.charAt(0) <= '\u9FA5'){
				try {
					firstChar = PinyinHelper.toHanyuPinyinStringArray(tmp.charAt(0), defaultFormat)[0].charAt(0);
				} catch (Exception e) {
					firstChar = '#';
					e.printStackTrace();
				}
			}else{
				// Otherwise, only a Latin letter (after uppercasing in the default locale) becomes
				// the index letter; digits, symbols and other scripts give '#'.
				if(tmp.toUpperCase(Locale.getDefault()).charAt(0) >= 'A' && tmp.toUpperCase(Locale.getDefault()).charAt(0) <= 'Z'){
					firstChar = tmp.toUpperCase(Locale.getDefault()).charAt(0);
				}else{
					firstChar = '#';
				}
			}

		}
		return firstChar;
	}

    /**
     * Example: an empty remark, a null nick_name and uid 42 give "42".
     */
    public String getShowName(){
        return TextUtils.isEmpty(remark) ? (TextUtils.isEmpty(nick_name) ? String.valueOf(uid) : nick_name) : remark;
    }

	/**
	 * Same fallback chain as getShowName, but it starts from real_name, so remark never affects
	 * it.
	 */
	public String getRealName(){
        return TextUtils.isEmpty(real_name) ? (TextUtils.isEmpty(nick_name) ? String.valueOf(uid) : nick_name) : real_name;
    }
}
