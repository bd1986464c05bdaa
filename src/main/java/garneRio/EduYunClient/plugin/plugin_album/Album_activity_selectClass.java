/*
 * Lists the classes handed in through the intent data, labelled by name. A tap opens the album
 * browser on class albums (albumType 1) of that class. The reprint flag, the photo ids to reprint
 * and the source album id are passed along with it. This screen then finishes, so going back from
 * the browser skips it.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_selectClassActivity;
import garneRio.EduYunClient.support.db.dbdata.album.SelectClassInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The user's classes (as 23,5 listed them); a tap opens that class's albums, in reprint mode with
 * the photos to reprint.
 */
public class Album_activity_selectClass extends BaseTitleActivity {
    private IntentData_album_selectClassActivity intentData;

    /**
     * Builds the row and title label. With both name and remark set it gives, for example,
     * "一班(数学)"; with only one of them set it gives that one alone.
     */
    static String name(SelectClassInfo c) {
        if (!TextUtils.isEmpty(c.name) && !TextUtils.isEmpty(c.class_remark)) return c.name + "(" + c.class_remark + ")";
        return TextUtils.isEmpty(c.name) ? "" + c.class_remark : c.name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentData = (IntentData_album_selectClassActivity) getIntent().getSerializableExtra("IntentData");
        // Missing intent data gives an empty list, so nothing can be tapped.
        final List<SelectClassInfo> classes = intentData == null ? new ArrayList<SelectClassInfo>() : intentData.classInfosList;
        List<String> names = new ArrayList<>();
        // Labels are built in the same order as classes, so a list position indexes straight into
        // classes.
        for (SelectClassInfo c : classes) names.add(name(c));
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectClassInfo c = classes.get(position);
                IntentData_album_albumBrowseActivity data = new IntentData_album_albumBrowseActivity();
                data.albumType = 1;
                data.classId = c.class_id;
                data.identity = c.user_identity;
                data.className = name(c);
                // intentData cannot be null here, because without it the list is empty and no item
                // can be clicked.
                data.isReproduce = intentData.isReproduce;
                data.reproduceIds = intentData.reproduceIds;
                data.resourseAlbumId = intentData.resourceAlbumId;
                startActivity(new Intent(Album_activity_selectClass.this, Album_activity_albumBrowse.class).putExtra("IntentData", data));
                finish();
            }
        });
        setContentView(listView);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择班级");
    }

    @Override
    public void onClickLeft() {
        finish();
    }
}
