/*
 * Backs the media grid. Slot 0 is always a synthetic "add" entry inserted by initList, and every
 * later slot shows one video record through its "fPath". textureVideoView points at the playing
 * view or is null, while mVideoPanel, mSelectMatrix and mSendSign hold the views of the last
 * tapped item; their tags carry item positions so taps can be matched against them. Tapping an
 * item plays it and enlarges its tile, and tapping it again outside edit mode finishes the host
 * activity with the video and thumbnail paths. In edit mode a delete button reports its entry to
 * the listener before removing it, and state changes end in notifyDataSetChanged so getView
 * redraws dimming, scaling and markers.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_videorecorder.view.TextureVideoView;

public class MediaListAdapter extends BaseAdapter {
	private LayoutInflater inflater ;
	private List<Map<String, Object>> mMediaList;
	private Context context;
	private boolean editMode=false;
	/**
	 * The view currently playing, or null; its tag is the position it belongs to.
	 */
	private TextureVideoView textureVideoView=null;
	private OnVideoItemChangeListener listener;
	/**
	 * Views of the last tapped item, kept so a tap on another item or resetView can restore or
	 * hide them.
	 */
	private FrameLayout mVideoPanel=null;
	private TextView mSendSign=null;
	private View mSelectMatrix=null;
	
	/**
	 * With no list given, initList starts a new one holding only the "add" entry.
	 */
	public MediaListAdapter(Context context){
		this(context,null);
	}
	public MediaListAdapter(Context context, List<Map<String, Object>> mMediaList) {
		super();
		this.context=context;
		this.mMediaList=mMediaList;
		initList();
		inflater =LayoutInflater.from(context);
	}
	/**
	 * Inserts the "add" entry at index 0 of the current list, shifting every video one slot; a
	 * caller that passed its own list sees it changed.
	 */
	private void initList(){
		if(mMediaList==null)
			mMediaList=new ArrayList<Map<String,Object>>();
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("add", "");
		mMediaList.add(0, map);
	}
	public void setOnVideoItemChangeListener(OnVideoItemChangeListener l){
		listener=l;
	}
	/**
	 * Stops playback and returns the last tapped tile to the current mode's base scale, 0.9 in
	 * edit mode and 1 otherwise, then hides its markers.
	 */
	public void resetView() {
		if (!(textureVideoView == null)) {
			textureVideoView.setVisibility(View.INVISIBLE);
			textureVideoView.stop();
			textureVideoView = null;
		}
		if (!(mVideoPanel == null)) {
			if (editMode) {
				mVideoPanel.setScaleX(0.9f);
				mVideoPanel.setScaleY(0.9f);
			} else {
				mVideoPanel.setScaleX(1f);
				mVideoPanel.setScaleY(1f);
			}
		}
		if(!(mSendSign==null)){
			mSendSign.setVisibility(View.INVISIBLE);
		}
		if(!(mSelectMatrix==null)){
			mSelectMatrix.setVisibility(View.INVISIBLE);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Stops playback before adopting the new list, since the playing view's tag is a position in
	 * the old one; initList then adds the "add" entry to it.
	 */
	public void setList(List<Map<String,Object>> mList){
		if(!(textureVideoView==null)){
			textureVideoView.setVisibility(View.INVISIBLE);
			textureVideoView.stop();
			textureVideoView=null;
		}
		this.mMediaList=mList;
		initList();
		this.notifyDataSetChanged();
	}

	/**
	 * Rebinding after the flag change lets getView animate tiles to the new scale and show or hide
	 * delete buttons.
	 */
	public void setEditMode(boolean model) {
		editMode = model;
		if (!(textureVideoView == null)) {
			textureVideoView.setVisibility(View.INVISIBLE);
			textureVideoView.stop();
		}
		textureVideoView = null;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mMediaList==null?0:mMediaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final  View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_media_list,parent, false);
			holder.item=(RelativeLayout) view.findViewById(R.id.media_item);
			holder.delect=(ImageView) view.findViewById(R.id.media_item_delect);
			holder.panel=(FrameLayout) view.findViewById(R.id.media_item_panel);
			holder.selectSign=view.findViewById(R.id.media_item_select_sign);
			holder.sendSign=(TextView) view.findViewById(R.id.media_item_sign);
			holder.mediaAdd=(ImageView) view.findViewById(R.id.media_item_add);
			holder.tvv=(TextureVideoView) view.findViewById(R.id.media_list_videoview);
			holder.thumbnail=(ImageView) view.findViewById(R.id.media_item_thumbnail);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		
		// While a video plays, other items are dimmed to half alpha; with none playing every item
		// returns to full alpha.
		if (!(textureVideoView == null)) {
			if (!textureVideoView.getTag().equals(position)) {
				if (!(holder.item.getAlpha() == 0.5f)) {
					holder.item.setAlpha(0.5f);
				}
			}
		} else {
			if (!(holder.item.getAlpha() == 1)) {
				holder.item.setAlpha(1);
			}
		}
		
		// The playing tile is skipped so its 1.1 enlargement stays; others animate over 200 ms to
		// 0.9 in edit mode (the "add" tile excepted) or back to 1 otherwise.
		if(!(textureVideoView==null)&&textureVideoView.getTag().equals(position)){}else{
			if(editMode){
				if(!(holder.panel.getScaleX()==0.9f)){
					if(!(position==0))
						MediaItemAnimeUtils.scaleAnime(holder.panel,1f,0.9f,200);
				}
			}else{
				if(!(holder.panel.getScaleX()==1f)){
					MediaItemAnimeUtils.scaleAnime(holder.panel,0.9f,1f,200);
				}
			}
		}
		
		// Markers show only on the playing item, and the send marker stays hidden in edit mode.
		if((!(textureVideoView==null))&&textureVideoView.getTag().equals(position)){
			
			holder.tvv.setVisibility(View.VISIBLE);
			if(!editMode)
				holder.sendSign.setVisibility(View.VISIBLE);
			holder.selectSign.setVisibility(View.VISIBLE);
		}else{
			holder.tvv.setVisibility(View.INVISIBLE);
			holder.sendSign.setVisibility(View.INVISIBLE);
			holder.selectSign.setVisibility(View.INVISIBLE);
		}
		if(position==0){
			holder.mediaAdd.setVisibility(View.VISIBLE);
			holder.delect.setVisibility(View.GONE);
		}else{
			if (editMode){
				holder.delect.setVisibility(View.VISIBLE);
			}else{
				holder.delect.setVisibility(View.GONE);
			}
			holder.mediaAdd.setVisibility(View.GONE);
			// Positions are stored as tags so click handlers can compare a view with the playing
			// or last tapped one; each bind also sets the video path and starts a thumbnail task.
			holder.panel.setTag(position);
			holder.selectSign.setTag(position);
			holder.tvv.setTag(position);
			holder.sendSign.setTag(position);
			String path = mMediaList.get(position).get("fPath").toString();
			holder.tvv.setVideoPath(path);
			new VideoThumbnailAsyncTask(holder.thumbnail,path).execute();
		}
		
		// The "add" tile only finishes the host activity, without setting a result.
		holder.mediaAdd.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
	
		holder.delect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops playback, then reports the entry before removing it, because after removal
				// this position would refer to the following entry.
				if(!(textureVideoView==null)){
					textureVideoView.setVisibility(View.INVISIBLE);
					textureVideoView.stop();
					textureVideoView=null;
				}
				// listener must have been set through setOnVideoItemChangeListener before any
				// delete or panel tap.
				listener.OnItemChange(mMediaList.get(position));
				mMediaList.remove(position);
				notifyDataSetChanged();
			}
		});
		
		holder.panel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!(holder.item.getAlpha()==1)){
					holder.item.setAlpha(1);
				}
				if (!(position == 0)) {
					// A first tap starts the item's video; a tap on a different item stops the old
					// one and switches to this one.
					if (!(textureVideoView == null)) {
						// A second tap on the playing video outside edit mode returns it, with the
						// thumbnail path sharing its base name, e.g. /v/1500.cv gives /v/1500.ct.
						if (textureVideoView.getTag().equals(v.getTag())) {
							if (!editMode) {
								Intent intent = new Intent();
								String videoPath=mMediaList.get(position)
										.get("fPath").toString();
								String videoThumbPath=videoPath.substring(0, videoPath.lastIndexOf("."))+".ct";
								intent.putExtra("videoPath", videoPath);
								intent.putExtra("videoThumbPath", videoThumbPath);
								((Activity) context).setResult(Activity.RESULT_OK,intent);
								((Activity) context).finish();
							}
						} else {
							textureVideoView.setVisibility(View.INVISIBLE);
							textureVideoView.stop();
							textureVideoView = holder.tvv;
							holder.tvv.start();
						}
					} else {
						holder.tvv.start();
						textureVideoView = holder.tvv;
					}
					// When the tapped item differs from the last one, the previous panel snaps
					// back to the mode's base scale and its select and send markers are hidden
					// before the new views are recorded.
					if(!(mVideoPanel==null)){
						if(!mVideoPanel.getTag().equals(v.getTag())){
							if(editMode){
								mVideoPanel.setScaleX(0.9f);
								mVideoPanel.setScaleY(0.9f);
							}else{
								mVideoPanel.setScaleX(1f);
								mVideoPanel.setScaleY(1f);
							}
							mVideoPanel=holder.panel;
						}
					}else{
						mVideoPanel=holder.panel;
					}
					
					if(!(mSelectMatrix==null)){
						if(!mSelectMatrix.getTag().equals(v.getTag())){
							mSelectMatrix.setVisibility(View.INVISIBLE);
							mSelectMatrix=holder.selectSign;
						}
					}else{
						mSelectMatrix=holder.selectSign;
					}
					if(!(mSendSign==null)){
						if(!mSendSign.getTag().equals(v.getTag())){
							mSendSign.setVisibility(View.GONE);
							mSendSign=holder.sendSign;
						}
					}else{
						mSendSign=holder.sendSign;
					}
					
					// The tapped tile grows to 1.1 from its mode's base scale, 0.9 in edit mode or
					// 1 otherwise; a tile already at 1.1 is left alone.
					if(editMode){
						if(!(holder.panel.getScaleX()==1.1f)){
							if(holder.panel.getScaleX()==0.9f)
								MediaItemAnimeUtils.scaleAnime(holder.panel,0.9f,1.1f);
						}
					}else{
						if(!(holder.panel.getScaleX()==1.1f)){
							if(holder.panel.getScaleX()==1)
								MediaItemAnimeUtils.scaleAnime(holder.panel,1f,1.1f);
						}
					}
				}
				
				// Outside edit mode every panel tap, the "add" tile's included, tells the activity
				// an item is selected.
				if(!editMode){
					listener.OnItemSelected();
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}
	/**
	 * Caches one inflated item's views so a recycled convertView skips findViewById.
	 */
	class ViewHolder{
		RelativeLayout item;
		ImageView delect;
		FrameLayout panel;
		View selectSign;
		TextView sendSign;
		ImageView mediaAdd;
		ImageView thumbnail;
		TextureVideoView tvv;
	}
	
}
