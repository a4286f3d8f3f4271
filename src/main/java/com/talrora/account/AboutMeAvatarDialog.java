/*
 * Shows a half-screen dialog at the bottom of the screen. It holds a four-column grid of avatar
 * images read from local master data, and a tick marks the avatar whose id came in the arguments.
 * onCreateView inflates the layout and then calls initView, which builds the grid adapter. onStart
 * sizes and places the window. A tap on either image in a cell calls selectAvatar. That method
 * moves the tick, passes the image URL and id to the target fragment's onActivityResult with
 * RESULT_OK, and dismisses the dialog. The arguments and the target fragment are read without null
 * checks, so both must be set before the dialog is shown.
 */
package com.talrora.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.talrora.activity.R;
import com.talrora.db.DBAdapter;
import com.talrora.util.BaseDialogFragment;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.UserProfileDetails;

import java.util.ArrayList;

public class AboutMeAvatarDialog extends BaseDialogFragment implements	AccountConstants {

	/**
	 * Kept as a field so selectAvatar can read the same avatar list again after initView has built
	 * the first one.
	 */
	private DBAdapter dbadapter;
	private CustomRecyclerAdapter adapter;

	private View dialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.AvatarContainerTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getRecyclerView searches inside this view, so initView must run only after this
		// assignment.
		dialogView = inflater
				.inflate(R.layout.change_avatar, container, false);
		initView();
		return dialogView;
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// getDialog is null when the fragment is embedded and not shown as a dialog, so the window
		// is sized only when there is one.
		Dialog d = getDialog();
		if (d != null) {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Height is half the display height, e.g. a 1920 px tall display gives a 960 px
			// dialog. Width fills the screen and the window sits at the bottom.
			int y = size.y;
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					y / 2);
			getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
	}

	private void initView() {

		// This id decides which cell shows the tick. It is compared as a string with each item's
		// id in onBindViewHolder.
		String avatarImageIdSelect=getArguments().getString(
				MASTER_AVATAR_IMAGE_ID);
		 dbadapter = new DBAdapter(getActivity());
		 // master data type "13" holds the avatar images
		 adapter = new CustomRecyclerAdapter(getActivity(),
				dbadapter
						.getTypeMasterData("13"),avatarImageIdSelect);
		// Four equal columns; each row of items fills left to right.
		getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(),4));
		getRecyclerView().setAdapter(adapter);
	}

	private RecyclerView getRecyclerView() {

		return (RecyclerView) dialogView
				.findViewById(R.id.change_avatar_recyclerview);

	}

	/**
	 * The result extras use the keys "selectedAvatar" for the full image URL and
	 * "selectedAvatarImageId" for the id.
	 */
	private void selectAvatar(String imgPath, String avatarImageId) {

		Intent intent = new Intent();
		intent.putExtra("selectedAvatar", imgPath);
		intent.putExtra("selectedAvatarImageId", avatarImageId);
		// Reloads the list and moves the tick to the tapped id before the result is sent and the
		// dialog is dismissed.
		adapter.refresh(getActivity(),
				dbadapter.getTypeMasterData("13"), avatarImageId);

		getTargetFragment().onActivityResult(getTargetRequestCode(),
				Activity.RESULT_OK, intent);
		dismiss();

	}

	private class CustomViewHolder extends RecyclerView.ViewHolder {
		private ImageView avatar;
		private ImageView selected;

		public CustomViewHolder(View itemView) {
			super(itemView);

			avatar = (ImageView) itemView
					.findViewById(R.id.change_avatar_list_item_AvatarimageView);
			selected=(ImageView)itemView
					.findViewById(R.id.selected_img);

		}

	}

	/**
	 * Holds the avatar list and the selected id. refresh swaps both in place and redraws every
	 * cell.
	 */
	private class CustomRecyclerAdapter extends
			RecyclerView.Adapter<CustomViewHolder> {

		private Context context;
		private String avatarImageIdSelect;

		public CustomRecyclerAdapter(Context context,
				ArrayList<UserProfileDetails.Properties> avatarItems,String avatarImageIdSelect) {
			this.context = context;
			this.avatarItems = avatarItems;
			this.avatarImageIdSelect=avatarImageIdSelect;

		}

		public void refresh(Context context,
				ArrayList<UserProfileDetails.Properties> avatarItems,String avatarImageIdSelect) {
			this.avatarItems = avatarItems;
			this.avatarImageIdSelect=avatarImageIdSelect;
			notifyDataSetChanged();

		}

		private ArrayList<UserProfileDetails.Properties> avatarItems;

		@Override
		public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.change_avatar_list_item, viewGroup, false);

			return new CustomViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return avatarItems.size();
		}

		@Override
		public void onBindViewHolder(CustomViewHolder viewholder, final int i) {
			// The URL is the base URL from preferences joined directly to the item's value; no
			// separator is added here.
			final String imgPath = PreferenceUtil
					.getAvatarBaseUrl(getActivity())
					+ avatarItems.get(i).value;
			final String avatarImageId = String.valueOf(avatarItems.get(i).id);

			AQuery aq = new AQuery(getActivity());

			// Converts 60dp to pixels, e.g. 120 px on a screen with density 2.0.
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());

			// AQuery loads the image with both memory and file caching, downsampled to the 60dp
			// pixel width, with no fallback image (0).
			aq.id(viewholder.avatar).image(imgPath, true, true, px, 0);
			
			// Both branches set visibility because view holders are recycled and may still show an
			// earlier row's tick. INVISIBLE keeps the cell's layout size unchanged.
			if(avatarItems.get(i).id.equals(avatarImageIdSelect)){
				viewholder.selected.setVisibility(View.VISIBLE);
			}
			else{
				viewholder.selected.setVisibility(View.INVISIBLE);
			}

			// The tick also takes the tap, so touching it selects the avatar too.
			viewholder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectAvatar(imgPath, avatarImageId);					
				}
			});
			viewholder.selected.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectAvatar(imgPath, avatarImageId);

				}
			});

		}

	}

}
