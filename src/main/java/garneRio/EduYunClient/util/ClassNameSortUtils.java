package garneRio.EduYunClient.util;

import android.text.TextUtils;

/**
 * Orders grade and class names as a school does: 小班 < 中班 < 大班 < 一年级 … 六年级 < 初一 (七年级)
 * … 初三 < 高一 … 高三, and classes by their number (一班 = 1班 < 2班 < 十二班). Names without a known
 * rank or number come after those with one, in text order.
 */
public class ClassNameSortUtils {
    private static final ClassNameSortUtils INSTANCE = new ClassNameSortUtils();
    private static final String[] PRESCHOOL = {"托班", "小班", "中班", "大班"};

    public static ClassNameSortUtils getInstance() {
        return INSTANCE;
    }

    public int compareGradeName(String grade1, String grade2) {
        return compare(gradeRank(grade1), gradeRank(grade2), grade1, grade2);
    }

    public int compareClassName(String class1, String class2) {
        return compare(number(class1), number(class2), class1, class2);
    }

    private static int compare(int rank1, int rank2, String name1, String name2) {
        if (rank1 != rank2) {
            if (rank1 == Integer.MAX_VALUE || rank2 == Integer.MAX_VALUE)
                return rank1 == Integer.MAX_VALUE ? 1 : -1;
            return rank1 < rank2 ? -1 : 1;
        }
        return (name1 == null ? "" : name1).compareTo(name2 == null ? "" : name2);
    }

    /** 1 to 12 for the school years, below 1 for the preschool years, MAX_VALUE when unknown. */
    int gradeRank(String name) {
        if (TextUtils.isEmpty(name))
            return Integer.MAX_VALUE;
        for (int i = 0; i < PRESCHOOL.length; i++)
            if (name.contains(PRESCHOOL[i]))
                return i - PRESCHOOL.length;
        int n = number(name);
        if (n == Integer.MAX_VALUE)
            return n;
        if (name.contains("高"))
            return 9 + n;
        if (name.contains("初"))
            return 6 + n;
        return n;
    }

    /** The first number written in the name, in digits or Chinese numerals (up to 99). */
    int number(String name) {
        if (TextUtils.isEmpty(name))
            return Integer.MAX_VALUE;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= '0' && c <= '9') {
                int value = 0;
                while (i < name.length() && name.charAt(i) >= '0' && name.charAt(i) <= '9' && value < 100000)
                    value = value * 10 + name.charAt(i++) - '0';
                return value;
            }
            if (chinese(c) >= 0) {
                int value = 0, digit = 0;
                for (; i < name.length() && chinese(name.charAt(i)) >= 0; i++) {
                    int d = chinese(name.charAt(i));
                    if (d == 10) {
                        value += (digit == 0 ? 1 : digit) * 10;
                        digit = 0;
                    } else {
                        digit = d;
                    }
                }
                return value + digit;
            }
        }
        return Integer.MAX_VALUE;
    }

    private static int chinese(char c) {
        int index = "零一二三四五六七八九十".indexOf(c);
        if (index >= 0)
            return index;
        return c == '两' ? 2 : -1;
    }
}
