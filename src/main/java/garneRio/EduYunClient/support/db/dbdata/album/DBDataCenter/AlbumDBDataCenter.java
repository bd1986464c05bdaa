/*
 * Holds albums, queued local pictures and photos in static lists shared by the whole process;
 * nothing here touches the database. All lists are CopyOnWriteArrayList, so the for-each loops
 * below can remove from the list they walk, because each iteration sees a snapshot. Listeners are
 * called synchronously on the caller's thread. Only the single-album removal and
 * insertOrUpdateAlbumEntities notify them.
 */
package garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;

/**
 * The albums, photos and queued uploads the album screens have seen during this run, so a screen
 * shows the last list at once and the others learn of changes (change type 1: albums).
 */
public class AlbumDBDataCenter {
    public static final List<PhotoAlbumEntity> albumList = new CopyOnWriteArrayList<>();
    public static final List<LocalPhotoEntity> localPhotoEntities = new CopyOnWriteArrayList<>();
    private static final List<Album_entity_PhotoInfo> photos = new CopyOnWriteArrayList<>();
    private static final List<Interface.OnLocalDataChangedListener> listeners = new CopyOnWriteArrayList<>();

    public static void addDataChangeListener(Interface.OnLocalDataChangedListener l) {
        // Adding the same listener twice has no effect, so it is called once per change.
        if (!listeners.contains(l)) listeners.add(l);
    }

    public static void removeDataChangeListener(Interface.OnLocalDataChangedListener l) {
        listeners.remove(l);
    }

    private static void notify(int type) {
        for (Interface.OnLocalDataChangedListener l : listeners) l.onLocalDataChanged(type);
    }

    /** The personal albums of uid. */
    public static List<PhotoAlbumEntity> getUserPhotoAlbumEntities(long uid) {
        List<PhotoAlbumEntity> out = new ArrayList<>();
        // Personal albums are type 0; every non-zero type counts as a class album in the next
        // method.
        for (PhotoAlbumEntity a : albumList) if (a.albumType == 0 && a.creatorId == uid) out.add(a);
        return out;
    }

    /** The class (and family education) albums of classId. */
    public static List<PhotoAlbumEntity> getClassPhotoAlbumEntities(int classId) {
        List<PhotoAlbumEntity> out = new ArrayList<>();
        for (PhotoAlbumEntity a : albumList) if (a.albumType != 0 && a.classId == classId) out.add(a);
        return out;
    }

    public static void removePhotoAlbumEntities(Context context, long uid) {
        // Unlike the single-album removal, these bulk removals notify no listener.
        albumList.removeAll(getUserPhotoAlbumEntities(uid));
    }

    public static void removePhotoAlbumEntities(Context context, int classId) {
        albumList.removeAll(getClassPhotoAlbumEntities(classId));
    }

    public static void removePhotoAlbumEntities(Context context, PhotoAlbumEntity entity) {
        // Matches by id rather than object identity, so a fresh copy from the server still removes
        // the stored one.
        for (PhotoAlbumEntity a : albumList) if (a.id == entity.id) albumList.remove(a);
        notify(1);
    }

    public static void insertOrUpdateAlbumEntities(Context context, List<PhotoAlbumEntity> list) {
        for (PhotoAlbumEntity e : list) {
            // Entries with id 0 are skipped. Any stored album with the same id is dropped and the
            // new one appended, so an updated album moves to the end of the list.
            if (e.id == 0) continue;
            for (PhotoAlbumEntity a : albumList) if (a.id == e.id) albumList.remove(a);
            albumList.add(e);
        }
        notify(1);
    }

    public static List<LocalPhotoEntity> getAlbumLocalPhotoEntities(int albumId) {
        List<LocalPhotoEntity> out = new ArrayList<>();
        for (LocalPhotoEntity e : localPhotoEntities) if (e.albumId == albumId) out.add(e);
        return out;
    }

    public static void removeAllPhotoEntitiesByAlbumId(Context context, int albumId) {
        localPhotoEntities.removeAll(getAlbumLocalPhotoEntities(albumId));
        // Clears both the queued local pictures and the known photos of that album.
        for (Album_entity_PhotoInfo p : photos) if (p.albumId == albumId) photos.remove(p);
    }

    public static Album_entity_PhotoInfo getPhotoEntity(int id) {
        // Returns the first photo with that id, or null.
        for (Album_entity_PhotoInfo p : photos) if (p.id == id) return p;
        return null;
    }

    public static void insertOrUpdatePhotoEntities(Context context, Album_entity_PhotoInfo entity) {
        // Null or id 0 is ignored; otherwise the photo replaces any stored one with the same id.
        if (entity == null || entity.id == 0) return;
        Album_entity_PhotoInfo old = getPhotoEntity(entity.id);
        if (old != null) photos.remove(old);
        photos.add(entity);
    }

    /** Forgets a deleted photo. */
    public static void removeLocalPhotoEntity(Context context, Album_entity_PhotoInfo entity) {
        Album_entity_PhotoInfo old = getPhotoEntity(entity.id);
        if (old != null) photos.remove(old);
    }
}
