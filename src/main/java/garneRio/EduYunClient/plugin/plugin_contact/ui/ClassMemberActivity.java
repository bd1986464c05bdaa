/*
 * Reads id and isFamily from the intent, then adds or reuses a MemberFragment in a container built
 * in code. The fragment's load pulls the members of that id from DBCacheImpl.getGroupMembers, and
 * an optional searchKey extra is applied as its filter. isFamily only picks which cached name
 * becomes the title.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.PersonListFragment;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Members of a class (or of a family circle when isFamily) from the local cache, filtered by the
 * search key. While picking contacts a tap checks the member, otherwise it opens the user centre.
 */
public class ClassMemberActivity extends BaseTitleActivity {
    protected int id;
    protected boolean isFamily;
    private MemberFragment fragment;

    public static void go(Activity activity, int id, boolean isFamily, int classType, String searchKey) {
        activity.startActivity(new Intent(activity, ClassMemberActivity.class).putExtra("id", id)
                .putExtra("isFamily", isFamily).putExtra("classType", classType).putExtra("searchKey", searchKey));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragment is added, since its load reads activity.id.
        id = getIntent().getIntExtra("id", 0);
        isFamily = getIntent().getBooleanExtra("isFamily", false);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.contact_container);
        setContentView(container);
        // After recreation the fragment manager has restored the fragment, so it is reused instead
        // of adding a second one.
        fragment = (MemberFragment) getSupportFragmentManager().findFragmentById(R.id.contact_container);
        if (fragment == null) {
            fragment = new MemberFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.contact_container, fragment).commitNow();
        }
        fragment.activity = this;
        String key = getIntent().getStringExtra("searchKey");
        // search stores the key as the filter, so it still applies when the view is made later and
        // onCreateView reloads the rows.
        if (key != null)
            fragment.search(key);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(getIntent().getBooleanExtra("isFamily", false)
                ? DBCacheImpl.getCircleName(getIntent().getIntExtra("id", 0))
                : DBCacheImpl.getClassName(getIntent().getIntExtra("id", 0)));
    }

    /**
     * Public and static so the fragment manager can recreate it through its no-argument
     * constructor. Its host must be a ClassMemberActivity or a subclass, because onAttach casts
     * the context.
     */
    public static class MemberFragment extends PersonListFragment {
        ClassMemberActivity activity;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            activity = (ClassMemberActivity) context;
        }

        @Override
        protected List<?> load() {
            List<PersonData> list = new ArrayList<>();
            for (MemberData member : DBCacheImpl.getGroupMembers(activity.id))
                if (member.uid != 111111 && member.getPersonData() != null)
                    list.add(member.getPersonData());
            return list;
        }

        @Override
        protected void onPerson(PersonData person) {
            // forResult is read on each tap, so the same list switches behaviour with the
            // ContactsSelectedUtils mode.
            if (ContactsSelectedUtils.forResult())
                super.onPerson(person);
            else
                HostImpl.getHostInterface(activity).goUserCenterActivity(activity, person.uid);
        }
    }
}
