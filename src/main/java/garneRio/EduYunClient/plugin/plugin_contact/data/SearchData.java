package garneRio.EduYunClient.plugin.plugin_contact.data;

/**
 * One local search hit: id with its kind (idtype 1 class/group/circle, 3 person), the matched
 * name, and for a member hit the member's own hit in searchData.
 */
public class SearchData {
    public long id;
    public String name;
    public int idtype;
    public SearchData searchData;

    /** A copy of this hit (its member hit shared), for adding it once more with another member. */
    public SearchData copy() {
        SearchData data = new SearchData();
        data.id = id;
        data.name = name;
        data.idtype = idtype;
        data.searchData = searchData;
        return data;
    }
}
