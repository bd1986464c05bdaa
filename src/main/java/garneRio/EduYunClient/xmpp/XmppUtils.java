/*
 * Builds and looks up the MyExtensionElement extensions of XMPP messages, mainly the sender's
 * "user" element. It is filled from BaseData, the account data.
 */
package garneRio.EduYunClient.xmpp;

import android.content.Context;

import com.ttd.chatdemo.MyExtensionElement;

import java.util.Collection;

import org.jivesoftware.smack.packet.PacketExtension;

import garneRio.EduYunClient.account.BaseData;

public class XmppUtils {

    public static MyExtensionElement getMyExtensionElement(Collection<PacketExtension> extensions, String name) {
        // Looks up an extension by name among a packet's extensions.
        return MyExtensionElement.find(extensions, name);
    }

    /** The sender's "user" element: uid, nick name and avatar, shown to strangers and in rooms. */
    public static MyExtensionElement createUserExtensionElement(BaseData data) {
        // The element is named "user" with an empty second argument; the uid is written as a
        // decimal string.
        MyExtensionElement user = new MyExtensionElement("user", "");
        user.setAttrValue("uid", String.valueOf(data.uid));
        user.setAttrValue("nick_name", data.nick_name);
        user.setAttrValue("avatar_thumb", data.img_thumbnail);
        return user;
    }

    public static MyExtensionElement createUserExtensionElement(Context context) {
        // Uses the stored account data, so it describes the logged-in user.
        return createUserExtensionElement(BaseData.getInstance(context));
    }
}
