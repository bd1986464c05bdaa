package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

/**
 * movie_type of a list: all, ranked by views, or the contest (votes).
 */
public class MoviesType {
    public static final int ALL = 0;
    public static final int RANK = 1;//排行
    public static final int MEGAGAME = 2;//大赛
}
