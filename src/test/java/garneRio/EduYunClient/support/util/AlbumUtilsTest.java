/*
 * Checks which album rights AlbumUtils grants to the signed-in uid 10003 from an album's type,
 * owner, identity and upload flag; each album is built by the helper below, and the uid is set
 * first because the rights are read against it.
 */
package garneRio.EduYunClient.support.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;

/** Who may edit, upload and reprint in personal, class and family albums. */
@RunWith(RobolectricTestRunner.class)
public class AlbumUtilsTest {

    /**
     * Builds only the four fields the rights depend on; the remaining fields keep their defaults.
     */
    private static IntentData_album_photoBrowseActivity album(int type, long owner, int identity, boolean upload) {
        IntentData_album_photoBrowseActivity d = new IntentData_album_photoBrowseActivity();
        d.albumType = type;
        d.targetUid = owner;
        d.identity = identity;
        d.canUploadPicture = upload;
        return d;
    }

    @Test
    public void rightsFollowAlbumTypeOwnerAndIdentity() {
        Context c = RuntimeEnvironment.getApplication();
        BaseData.getInstance(c).setUid(10003);
        // Type 0 differs only in owner: owning it grants edit and reproduce, while someone else's
        // denies both edit and upload.
        IntentData_album_photoBrowseActivity mine = album(0, 10003, 0, false), other = album(0, 10001, 0, false);
        assertTrue(AlbumUtils.getEditPicture(c, mine) && AlbumUtils.getCanReproduce(c, mine));
        assertFalse(AlbumUtils.getEditPicture(c, other) || AlbumUtils.getCanUploadPicture(c, other));
        // For type 1 the result depends on identity and on the uid passed to canEditPicture, not
        // on the album owner 10002.
        IntentData_album_photoBrowseActivity member = album(1, 10002, 3, true), admin = album(1, 10002, 2, false);
        // Identity 3 edits only when the passed uid is 10003, the signed-in user, and fails for
        // 10004.
        assertTrue(AlbumUtils.canEditPicture(c, member, 10003));
        assertFalse(AlbumUtils.canEditPicture(c, member, 10004));
        // Identity 2 edits for any passed uid and is allowed to upload even though its
        // canUploadPicture flag is false.
        assertTrue(AlbumUtils.canEditPicture(c, admin, 10004) && AlbumUtils.getCanUploadPicture(c, admin));
        // Type 2 refuses reproduction even when the signed-in user owns the album.
        assertFalse(AlbumUtils.getCanReproduce(c, album(2, 10003, 0, true)));
    }
}
