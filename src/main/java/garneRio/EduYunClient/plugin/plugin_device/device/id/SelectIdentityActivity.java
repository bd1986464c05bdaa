/*
 * Lets the user choose a relation for a device contact, either by tapping one of six preset labels
 * in a grid or by typing custom text; the two inputs clear each other. The launching Intent must
 * carry "device" and an "index" other than -1, or the screen closes at once. On save, an empty
 * "phone" extra means the identity goes straight back to the caller as the activity result.
 * Otherwise it is first sent over TCP with the phone number and the device IMEI, and the result is
 * returned only after the server replies 0.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.id;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollGridView;

public class SelectIdentityActivity extends BaseTitleActivity implements TextWatcher{

	DeviceData deviceData;
	
	/**
	 * The array position of each label is both its grid position and the value stored in index.
	 */
	final String[] identities = new String[]{"爸爸","妈妈","爷爷","奶奶","儿子","女儿"};
	IdentityAdapter identityAdapter;
	NoScrollGridView identityView;
	EditText edit;
	
	int index = -1;//默认没有选中
	
	/**
	 * Chooses the save mode in onClickRight: empty means return locally, non-empty means send to
	 * the server first.
	 */
	String selectTel;
	/**
	 * Echoed back in the result so the caller can tell which of its list entries to update.
	 */
	int listIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_identity);
		
		Intent intent = getIntent();
		
		deviceData = intent.getParcelableExtra("device");
		if (deviceData == null) {
			showMessage("设备数据空");
			finish();
			return;
		}
		
		selectTel = intent.getStringExtra("phone");
		listIndex = intent.getIntExtra("index", -1);
		if (listIndex == -1) {
			showMessage("list索引错误");
			finish();
			return;
		}
		
		// Must run before the matching below, which uses identityAdapter and edit.
		init();
		
		String identity = intent.getStringExtra("identity");
		
		if (!TextUtils.isEmpty(identity)) {
			
			// If the incoming identity equals a preset, index takes its position and the loop
			// breaks with i below 6. If nothing matches, i finishes at identities.length (6) and
			// the text goes into the edit box instead. That setText fires afterTextChanged, but
			// index is still -1, so nothing changes.
			int i = 0;
			for (String str : identities) {
				if (identity.equals(str)) {
					index = i;
					identityAdapter.notifyDataSetChanged();
					break;
				}
				++i;
			}
			
			if (i == identities.length) {
				edit.setText(identity);
			}
		}
	}
	
	private void init() {
		identityView = (NoScrollGridView) findViewById(R.id.identity_view);
		identityAdapter = new IdentityAdapter();
		identityView.setAdapter(identityAdapter);
		identityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the cell that is already selected skips the redraw.
				if (index != position) {
					
					index = position;
					identityAdapter.notifyDataSetChanged();
				}
				
				// Clearing the text fires afterTextChanged with length 0, which leaves the grid
				// selection just made intact.
				edit.setText(null);
			}
		});
		edit = (EditText) findViewById(R.id.identity_edit);
		edit.addTextChangedListener(this);
	}

	@Override
	public void initTitle() {
		setTitleMiddle("选择身份");
		setDefaultBack();
		setTitleRight("保存");
	}

	@Override
	public void onClickRight() {
		// Typed text takes priority; the grid selection is used only when the edit box is empty.
		String identity = edit.getText().toString();
		if (TextUtils.isEmpty(identity)) {
			if (index >= 0 && index < identities.length) {
				identity = identities[index];
			}else {
				showMessage("请选择或输入身份");
				return;
			}
		}
		
		if (TextUtils.isEmpty(selectTel)) {
			returnIdentity(identity);
		}else {
			setIdentity(identity);
		}
		
	}
	
	private void returnIdentity(String identity) {
		Intent intent = new Intent();
		intent.putExtra("identity", identity);
		intent.putExtra("index", listIndex);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void setIdentity(String identity) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("username", selectTel);
			json.put("imei", deviceData.imei);
			json.put("relation", identity);
			showLoad();
			// The identity is passed along with the request so the callback can return the same
			// value the server accepted.
			mHostInterface.startTcp(this, 7, 58, json.toString(), identity, new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					dismissLoad();
					if (result.isSuccessed()) {
						
						// A content value of 0 means success; any other number is reported as
						// failure.
						if (Integer.parseInt(result.getContent()) == 0) {
							showMessage("设置成功");
							//设置成功后通讯录缓存的数据要更新
							TelSetGActivity.clearcarelist();
							//identity 放到extend里面了，请记时返回给调用者
							returnIdentity(result.getExtend().toString());
						}else {
							showMessage("设置失败");
						}
					}else {
						// When the request itself fails, its content is shown to the user as the
						// error text.
						showMessage(result.getContent());
					}
				}
			});
		} catch (Exception e) {
			// This catch covers only building the JSON and starting the request, not the later
			// callback.
			e.printStackTrace();
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing at least one character deselects the grid cell; deleting all text leaves any
		// selection alone.
		if (s.length() > 0 && index >= 0) {
			index = -1;
			identityAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Items are identified only by position; getItem and getItemId return placeholders because
	 * nothing reads them.
	 */
	final class IdentityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return identities.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			IdentityHolder holder = null;
			if (view == null) {
				holder = new IdentityHolder();
				view = LayoutInflater.from(SelectIdentityActivity.this).inflate(R.layout.item_identity, parent, false);
				holder.identity = (TextView) view.findViewById(R.id.identity_text);
				holder.image = (ImageView) view.findViewById(R.id.identity_image);
				holder.bg = (RelativeLayout) view.findViewById(R.id.identity_bg);
				view.setTag(holder);
			}else {
				holder = (IdentityHolder) view.getTag();
			}

			// The background's tag caches the selected state it was last drawn with, so the
			// drawable is replaced only when that state changes or the view is new. For example,
			// if index moves from 0 to 3, only the cells at positions 0 and 3 get a new
			// background.
			Boolean selected_tag = (Boolean) holder.bg.getTag();
			boolean selected = position == index ? true : false;
			if (selected_tag == null || selected_tag != selected) {
				holder.bg.setTag(selected);
				if (selected) {
					holder.bg.setBackgroundResource(R.drawable.shape_device_watch_identity_bg_selected);
				}else {
					holder.bg.setBackgroundResource(R.drawable.shape_device_watch_identity_bg_normal);
				}
			}

			// The label's tag records which position the recycled view last showed, so text and
			// image are reloaded only when the view is reused for a different position.
			Integer index_tag = (Integer) holder.identity.getTag();
			if (index_tag == null || index_tag != position) {
				holder.identity.setText(identities[position]);
				holder.image.setImageDrawable(GetIdentityImage.getIdentityImage(SelectIdentityActivity.this,identities[position]));
				holder.identity.setTag(position);
			}

			return view;
		}

		final class IdentityHolder {
			RelativeLayout bg;
			ImageView image;
			TextView identity;
		}
	}
}
