/*
 * Loads and syncs member lists of classes, circles and groups between the local database, the
 * in-memory DBCache and the server; the int type passed throughout selects which: 0 for classes, 1
 * for circles, 2 for groups. The init methods read members, persons and child links from the
 * database on the calling thread, then post to the main looper to fill DBCache and fire
 * DBCacheChange. requestMembers sends each class id with its old version over TCP and gets the
 * changes back either inline or as a downloaded zip. parseJson streams that JSON into lists,
 * writes them on DBThread.SEXEC, stores each option's new version, and then on the main looper
 * patches DBCache and reports the outcome through DBCacheImpl.InitStateChange. Every write to a
 * DBCache field in this class happens inside a runnable posted to the main looper.
 */
package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.ZipUtils;

/**
 * Holds only static methods; nothing is stored here between calls, and all shared state lives in
 * DBCache.
 */
public class MemberImpl {
    /**
     * Joins the class ids into a comma-separated list and loads them with type 0; a null or empty
     * list returns early, so deleteCharAt never runs on an empty builder.
     */
    public static void initClassMember(Context context, long uid, List<ClassData> classDatas) {
        if (classDatas == null || classDatas.isEmpty())
            return;
        // Ids 3 and 5 build "3,5," here, and the line after the loop trims this to "3,5".
        StringBuilder class_ids = new StringBuilder();
        for (ClassData classData : classDatas) {
            class_ids.append(classData.class_id).append(',');
        }
        class_ids.deleteCharAt(class_ids.length() - 1);
        initClassMemberBase(context, uid, class_ids, 0);
    }

    /**
     * Same join as initClassMember, but over circles and with type 1, which later picks the circle
     * change signal.
     */
    public static void initCircleMember(Context context, long uid, List<CircleData> classDatas) {
        if (classDatas == null || classDatas.isEmpty())
            return;
        StringBuilder class_ids = new StringBuilder();
        for (CircleData classData : classDatas) {
            class_ids.append(classData.class_id).append(',');
        }
        class_ids.deleteCharAt(class_ids.length() - 1);
        initClassMemberBase(context, uid, class_ids, 1);
    }

    /**
     * Same join again, over groups, with type 2.
     */
    public static void initGroupMember(Context context, long uid, List<GroupData> classDatas) {
        if (classDatas == null || classDatas.isEmpty())
            return;
        StringBuilder class_ids = new StringBuilder();
        for (GroupData classData : classDatas) {
            class_ids.append(classData.class_id).append(',');
        }
        class_ids.deleteCharAt(class_ids.length() - 1);
        initClassMemberBase(context, uid, class_ids, 2);
    }

    /**
     * Reads on the calling thread and only posts the cache writes to the main looper, so a caller
     * on the main thread would run the database queries there.
     */
    private static void initClassMemberBase(final Context context, long uid, final StringBuilder class_ids, final int type) {
        // Runs first, so its cache post sits ahead of the member post on the same looper and the
        // child links are in place before the member change signal fires.
        initClassChildren(context, class_ids);
        if (TextUtils.isEmpty(class_ids))
            return;
        // Member rows for all listed class ids come back in one query and are split per class
        // below.
        MemberDBImpl impl = new MemberDBImpl(context, uid);
        final List<MemberData> datas = impl.getMembers(class_ids);
        // Outer key is class_id, inner key is member uid, matching the layout of
        // DBCache.groupMembers.
        final SparseArray<LongSparseArray<MemberData>> arrays = new SparseArray<>();
        // Collects the member uids as a comma-separated list for the single person query below; if
        // several classes share a uid, it appears once per class.
        StringBuilder uids = new StringBuilder();
        if (datas != null && !datas.isEmpty()) {
            for (MemberData data : datas) {
                uids.append(data.uid).append(',');
            }
            // Only reached when at least one member was read, so there is always a trailing comma
            // to remove.
            uids.deleteCharAt(uids.length() - 1);
            for (MemberData data : datas) {
                // Creates each class's inner map on first sight; a uid repeated within one class
                // keeps the last row read.
                LongSparseArray<MemberData> memberDataLongSparseArray = arrays.get(data.class_id, null);
                if (memberDataLongSparseArray == null) {
                    memberDataLongSparseArray = new LongSparseArray<>();
                    arrays.put(data.class_id, memberDataLongSparseArray);
                }
                memberDataLongSparseArray.put(data.uid, data);
            }
        }
        PersonDBImpl personImpl = new PersonDBImpl(context);
        // Person rows are looked up by the uid list built above, so only people who belong to one
        // of the loaded classes are cached.
        final List<PersonData> personDatas = personImpl.getPersonDatas(uids);
        // Every cache write happens on the main looper, so readers there see each class's map
        // swapped in whole rather than half filled.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (DBCache.groupMembers == null) {
                    DBCache.groupMembers = new SparseArray<>();
                }
                for (int i = 0; i < arrays.size(); i++) {
                    // put replaces the whole inner map for each loaded class, so members no longer
                    // in the database drop out of the cache for those classes, while classes not
                    // in this load are left untouched.
                    DBCache.groupMembers.put(arrays.keyAt(i), arrays.valueAt(i));
                }
                if (DBCache.personDataArray == null) {
                    DBCache.personDataArray = new LongSparseArray<>();
                }
                // Merges by uid into the shared person cache; entries for people not in this
                // result are kept.
                for (PersonData person : personDatas) {
                    DBCache.personDataArray.put(person.uid, person);
                }
                // Tells listeners which cache changed: types 0 and 3 both pass 2 + 3, type 1
                // passes 2 + 4 and type 2 passes 2 + 5; any other type fires no signal.
                switch (type) {
                    case 0:
                    case 3:
                        DBCacheChange.dataChange(2 + 3);
                        break;
                    case 1:
                        DBCacheChange.dataChange(2 + 4);
                        break;
                    case 2:
                        DBCacheChange.dataChange(2 + 5);
                        break;
                }
            }
        });
    }

    /**
     * Loads the parent and child links for the given classes into DBCache.classChildrenArray,
     * keyed class_id, then uid_parent, then uid_child.
     */
    public static void initClassChildren(Context context, StringBuilder class_ids) {
        if (TextUtils.isEmpty(class_ids))
            return;
        ChildClassDataDBImpl impl = new ChildClassDataDBImpl(context);
        // The database read happens on the calling thread; only the cache merge is posted.
        final List<ChildClassData> list = impl.get(class_ids);
        if (list == null || list.isEmpty())
            return;
        // Nothing is posted when no rows come back, so the cache keeps whatever it held for these
        // classes.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (DBCache.classChildrenArray == null) {
                    DBCache.classChildrenArray = new SparseArray<>();
                }
                for (ChildClassData childClassData : list) {
                    // Builds the nested maps lazily; existing children for a parent are kept and
                    // only overwritten when the same uid_child appears again.
                    LongSparseArray<LongSparseArray<ChildClassData>> classDatas = DBCache.classChildrenArray.get(childClassData.class_id, null);
                    if (classDatas == null) {
                        classDatas = new LongSparseArray<>();
                        DBCache.classChildrenArray.put(childClassData.class_id, classDatas);
                    }
                    LongSparseArray<ChildClassData> datas = classDatas.get(childClassData.uid_parent, null);
                    if (datas == null) {
                        datas = new LongSparseArray<>();
                        classDatas.put(childClassData.uid_parent, datas);
                    }
                    // A child listed twice under the same class and parent keeps the last row.
                    datas.put(childClassData.uid_child, childClassData);
                }
            }
        });
    }

    /**
     * Asks the server for member changes since each option's oldversion and applies them,
     * reporting state 2 through DBCacheImpl.InitStateChange on success and state 1 on each failure
     * path below.
     */
    static void requestMembers(final Context context, final long uid, final List<ClassMemeberOption> options, final int type) {
        if (options == null || options.isEmpty())
            return;
        try {
            final JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            // The request body has the form {"classes":[{"class_id":3,"version":10}, ...]}, one
            // entry per option, carrying the old version the client already holds.
            for (ClassMemeberOption option : options) {
                JSONObject joption = new JSONObject();
                joption.put("class_id", option.class_id);
                joption.put("version", option.oldversion);
                array.put(joption);
            }
            object.put("classes", array);
            // Groups use request code 34 and classes and circles use 22; the first argument to
            // startTcp is 22 in every case.
            int req = type == 2 ? 34 : 22;
            // The listener may run after this method has returned, which is why options, uid and
            // type are final and captured.
            HostImpl.getHostInterface(context).startTcp(22, req, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {
                    // A failed TCP result goes straight to state 1 without parsing.
                    if (result.isSuccessed()) {
                        try {
                            final JSONObject object = new JSONObject(result.getContent());
                            // A missing trans_type reads as 0 and falls to the failure branch.
                            int trans_type = object.optInt("trans_type", 0);
                            // trans_type 1 means the response body itself carries the change lists
                            // and is parsed as is.
                            if (trans_type == 1) {
                                parseJsonString(context, options, uid, result.getContent(), type);
                            } else if (trans_type == 2) {
                                if (!object.isNull("zip_url")) {
                                    String zip_url = object.optString("zip_url");
                                    // The downloaded file's path comes back, and an empty result
                                    // is treated as a failed download.
                                    String zip_filePath = FileTools.downFile(zip_url, FileTools.getDownFileName(context, zip_url));
                                    if (TextUtils.isEmpty(zip_filePath)) {
                                        initStateChange(context, type, 1);
                                    } else {
                                        try {
                                            // The unpack target is named from the URL with an "a"
                                            // prefix, so its name is derived from a different
                                            // input than the zip's.
                                            String unpackzip = FileTools.getDownFileName(context, "a" + zip_url);
                                            ZipUtils.unpack(zip_filePath, unpackzip);
                                            // The zip is removed as soon as it is unpacked. The
                                            // unpacked file is removed once parseJsonFile
                                            // returns or throws.
                                            new File(zip_filePath).delete();//删除原文件
                                            File unpackFile = new File(unpackzip);
                                            try {
                                                parseJsonFile(context, options, uid, unpackFile, type);
                                            } finally {
                                                unpackFile.delete();//删除解压文件
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            initStateChange(context, type, 1);
                                        }
                                    }
                                } else {
                                    initStateChange(context, type, 1);
                                }
                            } else {
                                initStateChange(context, type, 1);
                            }
                        } catch (Exception e) {
                            // Any JSON, parse or other exception in the callback ends in state 1;
                            // since parseJson only starts database writes after reading the whole
                            // stream, a parse failure leaves the database untouched.
                            e.printStackTrace();
                            initStateChange(context, type, 1);
                        }
                    } else {
                        initStateChange(context, type, 1);
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building the request or starting the TCP call.
            e.printStackTrace();
            initStateChange(context, type, 1);
        }
    }

    /**
     * Wraps the inline response in a byte stream so both delivery modes share the streaming
     * parser.
     */
    private static void parseJsonString(Context context, List<ClassMemeberOption> options, long uid, String content, int type) throws IOException {
        parseJson(context, options, uid, new ByteArrayInputStream(content.getBytes()), type);
    }

    /**
     * Owns the stream it opens and closes it even when parsing throws; deleting the file is left
     * to the caller.
     */
    private static void parseJsonFile(Context context, List<ClassMemeberOption> options, long uid, File file, int type) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            parseJson(context, options, uid, in, type);
        } finally {
            in.close();
        }
    }

    /**
     * Reads the whole response with a streaming JsonReader into local lists, then hands all
     * database writes to DBThread.SEXEC and the cache patch to the main looper in that order, so
     * the cache only changes after the database writes were run.
     */
    private static void parseJson(final Context mContext, final List<ClassMemeberOption> options, final long uid, final InputStream stream, final int type) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
        // Members to insert or update, taken from every entry whose change_mode is not 2.
        final List<MemberData> updates = new ArrayList<>();
        // Members whose change_mode was 2, removed from both database and cache.
        final List<MemberData> deletes = new ArrayList<>();
        // Person rows keyed by uid, so a person listed in several classes is stored once, with the
        // last entry winning.
        final LongSparseArray<PersonData> pArray = new LongSparseArray<>();
        final List<ChildClassData> classDatas = new ArrayList<>();
        // Ensures each parent uid is added to delParentuids only once.
        final Set<Long> parentSet = new HashSet<>();
        // Comma-separated parent uids whose old child links are wiped before the new ones are
        // inserted.
        final StringBuilder delParentuids = new StringBuilder();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is skipped before the switch, so a key such as "grow_up_changes": null
            // is simply ignored.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // Switches on type before name: classes and circles read the same two keys, groups
            // read only group_member_changes, and any other type skips every value.
            switch (type) {
                default:
                    reader.skipValue();
                    break;
                case 0:
                case 1:
                    switch (name) {
                        default:
                            reader.skipValue();
                            break;
                        case "grow_up_changes":
                            reader.beginArray();
                            while (reader.hasNext()) {
                                MemberData memberData = new MemberData();
                                PersonData personData = new PersonData();
                                // Fields absent or null in the entry stay 0, so an entry without
                                // class_id or uid is dropped on the next line.
                                int change_mode = jsonMember(reader, memberData, personData);
                                if (memberData.class_id == 0 || memberData.uid == 0)
                                    continue;
                                // change_mode defaults to 0 when missing, so an entry without it
                                // counts as an update.
                                if (change_mode == 2) {
                                    deletes.add(memberData);
                                } else {
                                    updates.add(memberData);
                                }
                                // Each kept member adds a person with the same uid, which is why
                                // pArray is non-empty whenever any member was kept.
                                pArray.put(personData.uid, personData);
                            }
                            reader.endArray();
                            break;
                        case "childs_changes":
                            reader.beginArray();
                            while (reader.hasNext()) {
                                ChildClassData child = new ChildClassData();
                                jsonChild(reader, child);
                                if (child.class_id == 0 || child.uid_child == 0)
                                    continue;
                                // For children 11 and 12 under parent 7 and child 13 under parent
                                // 9, this builds "7,9," and the trim after parsing leaves "7,9".
                                if (parentSet.add(child.uid_parent)) {
                                    delParentuids.append(child.uid_parent).append(',');
                                }
                                classDatas.add(child);
                            }
                            reader.endArray();
                            break;
                    }
                    break;
                case 2:
                    // For groups, child links are never read, so classDatas and delParentuids stay
                    // empty.
                    if ("group_member_changes".equals(name)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            MemberData memberData = new MemberData();
                            PersonData personData = new PersonData();
                            int change_mode = jsonMember(reader, memberData, personData);
                            if (memberData.class_id == 0 || memberData.uid == 0)
                                continue;
                            if (change_mode == 2) {
                                deletes.add(memberData);
                            } else {
                                updates.add(memberData);
                            }
                            pArray.put(personData.uid, personData);
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
            }
        }
        reader.endObject();
        reader.close();
        // Trimmed only when non-empty, since an empty builder has no trailing comma to remove.
        if (delParentuids.length() > 0)
            delParentuids.deleteCharAt(delParentuids.length() - 1);
        // All database writes happen off the parsing thread on DBThread.SEXEC, and the cache
        // update is posted from inside this task so it runs only after these writes.
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                ChildClassDataDBImpl childImpl = new ChildClassDataDBImpl(mContext);
                StringBuilder class_ids = new StringBuilder();
                // Rebuilds the id list from the options rather than from the response, covering
                // every requested class even if the server sent nothing for it.
                for (ClassMemeberOption optionItem : options) {
                    class_ids.append(optionItem.class_id).append(',');
                }
                class_ids.deleteCharAt(class_ids.length() - 1);
                // Deleting all links of the touched parents before replace makes the server's list
                // the complete new child set for each such parent, so a child no longer listed
                // disappears.
                childImpl.deleteChild(class_ids, delParentuids);
                childImpl.replace(classDatas);
                MemberDBImpl db = new MemberDBImpl(mContext, uid);
                // Updates are written before deletes; a uid listed in both for the same class ends
                // up deleted.
                db.replace(updates);
                db.delete(deletes);
                PersonDBImpl personImpl = new PersonDBImpl(mContext);
                personImpl.replace(pArray);
                //更新版本
                switch (type) {
                    // Stores each option's newversion in the version column of the matching class,
                    // circle or group row, so the next request sends it as the old version.
                    case 0:
                        List<ClassData> datas = new ArrayList<>();
                        for (ClassMemeberOption option : options) {
                            ClassData classData = new ClassData();
                            classData.class_id = option.class_id;
                            classData.version = option.newversion;
                            datas.add(classData);
                        }
                        ClassDataDBImpl classImpl = new ClassDataDBImpl(mContext, uid);
                        classImpl.update(datas, new String[]{"version"});
                        break;
                    case 1:
                        List<CircleData> Cdatas = new ArrayList<>();
                        for (ClassMemeberOption option : options) {
                            CircleData classData = new CircleData();
                            classData.class_id = option.class_id;
                            classData.version = option.newversion;
                            Cdatas.add(classData);
                        }
                        CircleDataDBImpl circleImpl = new CircleDataDBImpl(mContext, uid);
                        circleImpl.update(Cdatas, new String[]{"version"});
                        break;
                    case 2:
                        List<GroupData> Gdatas = new ArrayList<>();
                        for (ClassMemeberOption option : options) {
                            GroupData classData = new GroupData();
                            classData.class_id = option.class_id;
                            classData.version = option.newversion;
                            Gdatas.add(classData);
                        }
                        GroupDataDBImpl groupImpl = new GroupDataDBImpl(mContext, uid);
                        groupImpl.update(Gdatas, new String[]{"version"});
                        break;
                }
                // Cache changes mirror the database writes above and are made on the main looper,
                // as every other DBCache write in this class is.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is touched when no child links came back, so cached children
                        // stay as they were.
                        if (!classDatas.isEmpty()) {
                            if (DBCache.classChildrenArray == null) {
                                DBCache.classChildrenArray = new SparseArray<>();
                            }
                            // First pass clears the cached children of every touched parent,
                            // mirroring deleteChild; doing it inside the refill loop would wipe a
                            // parent's first new child when its second one arrived.
                            for (ChildClassData data : classDatas) {
                                LongSparseArray<LongSparseArray<ChildClassData>> classDatas = DBCache.classChildrenArray.get(data.class_id, null);
                                if (classDatas == null)
                                    continue;
                                LongSparseArray<ChildClassData> datas = classDatas.get(data.uid_parent, null);
                                if (datas == null)
                                    continue;
                                datas.clear();
                            }
                            // Second pass inserts each new link, creating the per-class and
                            // per-parent maps when missing.
                            for (ChildClassData data : classDatas) {
                                LongSparseArray<LongSparseArray<ChildClassData>> classDatas = DBCache.classChildrenArray.get(data.class_id, null);
                                if (classDatas == null) {
                                    classDatas = new LongSparseArray<>();
                                    DBCache.classChildrenArray.put(data.class_id, classDatas);
                                }
                                LongSparseArray<ChildClassData> datas = classDatas.get(data.uid_parent, null);
                                if (datas == null) {
                                    datas = new LongSparseArray<>();
                                    classDatas.put(data.uid_parent, datas);
                                }
                                datas.put(data.uid_child, data);
                            }
                        }
                        //更新DBCache
                        if (DBCache.groupMembers == null)
                            DBCache.groupMembers = new SparseArray<>();
                        // Member and person caches are only patched when some person was parsed,
                        // which per the parse loop happens exactly when some member entry was
                        // kept.
                        if (pArray.size() > 0) {
                            if (DBCache.personDataArray == null)
                                DBCache.personDataArray = new LongSparseArray<>();
                            for (int i = 0; i < pArray.size(); i++) {
                                PersonData personData = pArray.valueAt(i);
                                DBCache.personDataArray.put(personData.uid, personData);
                            }
                            // Adds or overwrites each updated member under its class, creating the
                            // class map if it is missing.
                            if (updates.size() > 0) {
                                for (MemberData memberData : updates) {
                                    LongSparseArray<MemberData> memberDataLongSparseArray = DBCache.groupMembers.get(memberData.class_id, null);
                                    if (memberDataLongSparseArray == null) {
                                        memberDataLongSparseArray = new LongSparseArray<MemberData>();
                                        DBCache.groupMembers.put(memberData.class_id, memberDataLongSparseArray);
                                    }
                                    memberDataLongSparseArray.put(memberData.uid, memberData);
                                }
                            }
                            // Removes deleted members only from classes already in the cache; a
                            // missing class map is simply skipped.
                            if (deletes.size() > 0) {
                                for (MemberData memberData : deletes) {
                                    LongSparseArray<MemberData> memberDataLongSparseArray = DBCache.groupMembers.get(memberData.class_id, null);
                                    if (memberDataLongSparseArray != null) {
                                        memberDataLongSparseArray.remove(memberData.uid);
                                    }
                                }
                            }
                        }
                        // Reports state 2 under code 2, 4 or 8 for type 0, 1 or 2; other types
                        // report nothing.
                        switch (type) {
                            case 0:
                                DBCacheImpl.InitStateChange(mContext, 2, 2);
                                break;
                            case 1:
                                DBCacheImpl.InitStateChange(mContext, 4, 2);
                                break;
                            case 2:
                                DBCacheImpl.InitStateChange(mContext, 8, 2);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills a ChildClassData from one JSON object; absent or null keys leave their fields at
     * defaults, and unknown keys are skipped so the reader stays aligned for the next array
     * element.
     */
    public static void jsonChild(JsonReader reader, ChildClassData child) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Without consuming the null here, nextLong or nextString below would throw on a null
            // value.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                default:
                    reader.skipValue();
                    break;
                case "uid_child":
                    child.uid_child = reader.nextLong();
                    break;
                case "class_id":
                    child.class_id = reader.nextInt();
                    break;
                case "uid_parent":
                    child.uid_parent = reader.nextLong();
                    break;
                case "gereach_id":
                    child.gereach_id = reader.nextInt();
                    break;
                case "real_name":
                    child.real_name = reader.nextString();
                    break;
                case "nick_name":
                    child.nick_name = reader.nextString();
                    break;
                case "class_remark":
                    child.class_remark = reader.nextString();
                    break;
            }
        }
        reader.endObject();
    }

    /**
     * Reads one change entry into a member row and a person row at once and returns its
     * change_mode, 0 when the key is absent or null.
     */
    private static int jsonMember(JsonReader reader, MemberData memberData, PersonData personData) throws IOException {
        reader.beginObject();
        int change_mode = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                default:
                    reader.skipValue();
                    break;
                case "uid":
                    // The same uid keys both rows, which lets the caller store the person in
                    // pArray under the member's uid.
                    personData.uid = memberData.uid = reader.nextLong();
                    break;
                case "version":
                    memberData.version = reader.nextLong();
                    break;
                case "class_id":
                    memberData.class_id = reader.nextInt();
                    break;
                case "group_card":
                    memberData.group_card = reader.nextString();
                    break;
                case "user_identity":
                    memberData.user_identity = reader.nextInt();
                    break;
                case "type":
                    memberData.type = reader.nextInt();
                    break;
                case "is_student":
                    memberData.is_student = reader.nextInt();
                    break;
                case "nick_name":
                    personData.nick_name = reader.nextString();
                    break;
                case "real_name":
                    personData.real_name = reader.nextString();
                    break;
                case "img":
                    personData.img = reader.nextString();
                    break;
                case "img_thumbnail":
                    personData.img_thumbnail = reader.nextString();
                    break;
                case "tel_published":
                    personData.tel_published = reader.nextInt();
                    break;
                case "tel":
                    personData.tel = reader.nextString();
                    break;
                case "change_mode":
                    change_mode = reader.nextInt();
                    break;
            }
        }
        reader.endObject();
        // The caller treats 2 as a delete and every other value as an update.
        return change_mode;
    }

    /**
     * One class to sync: the id, the version the client already holds, and the version to store
     * once the sync has been written.
     */
    static class ClassMemeberOption {
        public int class_id;
        /**
         * Sent to the server as "version" in the request.
         */
        public long oldversion;
        /**
         * Written to the class, circle or group table after a successful parse; the server
         * response never overrides it.
         */
        public long newversion;

        ClassMemeberOption(int class_id, long oldversion, long newversion) {
            this.class_id = class_id;
            this.oldversion = oldversion;
            this.newversion = newversion;
        }
    }

    /**
     * Reports an outcome for the given type under code 2, 4 or 8; requestMembers passes result 1
     * on each failure path, while success reports state 2 directly from parseJson.
     */
    private static void initStateChange(final Context context, final int type, final int result) {
        // Goes through DBThread.SEXEC before the main looper, so the report is queued behind tasks
        // already handed to that executor and the state change itself still runs on the main
        // thread.
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 0:
                                DBCacheImpl.InitStateChange(context, 2, result);
                                break;
                            case 1:
                                DBCacheImpl.InitStateChange(context, 4, result);
                                break;
                            case 2:
                                DBCacheImpl.InitStateChange(context, 8, result);
                                break;
                        }
                    }
                });

            }
        });
    }

}
