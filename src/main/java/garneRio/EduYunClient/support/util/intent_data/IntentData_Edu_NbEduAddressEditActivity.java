package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

/** The address the map picker starts from; lat/lng 0 means no coordinate. */
public class IntentData_Edu_NbEduAddressEditActivity implements Serializable {
    public String address;
    public double lat;
    public double lng;
}
