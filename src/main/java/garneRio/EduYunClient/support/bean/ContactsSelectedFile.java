/*
 * Wraps the map of chosen contacts, keyed by string, as one Serializable object that can be passed
 * between screens.
 */
package garneRio.EduYunClient.support.bean;

import java.io.Serializable;
import java.util.HashMap;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

//选择联系人的结果 (extra "result")
public class ContactsSelectedFile implements Serializable {
    public HashMap<String, PersonData> selectedData;
}
