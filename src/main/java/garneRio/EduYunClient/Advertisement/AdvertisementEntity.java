package garneRio.EduYunClient.Advertisement;

/**
 * The start screen's advert: its picture, the page a tap opens, and whether a tap opens it
 * (oper_type 0).
 */
public class AdvertisementEntity {
    public String image_url = "";
    public String web_url = "";
    public int oper_type;
}
