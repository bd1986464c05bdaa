/*
 * Builds the teacher list once in onCreate from DBCache.groupMembers for the class_id extra, wraps
 * each kept member in a ClassDetailEntity and shows the list through an inline BaseAdapter over
 * that fixed list. Row text comes from name(), the post label from user_identity, and the avatar
 * from FileCacheForImage. A tap passes the row's uid to the host interface.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The teachers of a class (extra class_id): its members that are neither students nor parents,
 * the head teacher first. A tap opens the teacher's page, from where they can be messaged.
 */
public class ContactTeacherActivity extends BaseTitleActivity {
    /**
     * Filled only in onCreate; the adapter and the click listener index it by position.
     */
    private final List<ClassDetailEntity> teachers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_teacher);
        int classId = getIntent().getIntExtra("class_id", 0);
        // If there is no cache or no entry for the class, the list stays empty and the empty view
        // shows instead.
        LongSparseArray<MemberData> members = DBCache.groupMembers == null ? null : DBCache.groupMembers.get(classId);
        for (int i = 0; members != null && i < members.size(); i++) {
            MemberData member = members.valueAt(i);
            if (member.is_student == 1 || member.user_identity == 3)
                continue;
            ClassDetailEntity entity = new ClassDetailEntity(member);
            // Each identity-0 member is inserted at index 0, so among several of them the later
            // ones come first: members A (2), B (0), C (0) end up as C, B, A.
            if (member.user_identity == 0)
                teachers.add(0, entity);
            else
                teachers.add(entity);
        }
        ListView list = (ListView) findViewById(R.id.contact_teacher_list);
        // ListView shows this view while the adapter has no rows.
        list.setEmptyView(findViewById(R.id.contact_teacher_empty));
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return teachers.size();
            }

            @Override
            public Object getItem(int position) {
                return teachers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a view is inflated only when none is passed in, and every
                // field is set again below.
                if (convertView == null)
                    convertView = LayoutInflater.from(ContactTeacherActivity.this).inflate(R.layout.item_contact_teacher, parent, false);
                ClassDetailEntity entity = teachers.get(position);
                ((TextView) convertView.findViewById(R.id.contact_teacher_name)).setText(name(entity));
                ((TextView) convertView.findViewById(R.id.contact_teacher_post)).setText(entity.user_identity == 0 ? "班主任" : "老师");
                FileCacheForImage.DisplayImage(entity.avatarThumbnai, (ImageView) convertView.findViewById(R.id.contact_teacher_head),
                        FileCacheForImage.Options.getDefaultHeadOptions(ContactTeacherActivity.this));
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHostInterface.goUserCenterActivity(ContactTeacherActivity.this, teachers.get(position).uid);
            }
        });
    }

    static String name(ClassDetailEntity e) {
        // Takes the first non-empty of the four names in this order; for example, empty groupName
        // and markName with realName Wang gives Wang. If all four are empty, the uid is shown as
        // text.
        for (String s : new String[]{e.groupName, e.markName, e.realName, e.nickName})
            if (!StringFormatUtil.isStringEmpty(s))
                return s;
        return String.valueOf(e.uid);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("联系老师");
    }
}
