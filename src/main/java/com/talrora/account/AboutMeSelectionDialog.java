/*
 * Shows a half-screen, single-choice list at the bottom of the screen. The list holds master data
 * values for the type id passed in the arguments, and a tick marks the value equal to the current
 * title value. initView reads the list once and shares it between the adapter and the click
 * listener, so a tapped position maps to the same item that is drawn there. A tap moves the tick
 * at once. After 100 ms, the type id, the chosen value and its id go to the target fragment's
 * onActivityResult with RESULT_OK, and the dialog is dismissed.
 */
package com.talrora.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.customviews.RecyclerItemClickListener;
import com.talrora.db.DBAdapter;
import com.talrora.util.BaseDialogFragment;
import com.talrora.vo.UserProfileDetails;

import java.util.ArrayList;

public class AboutMeSelectionDialog extends BaseDialogFragment implements AccountConstants {
	
	private View view;
	/**
	 * The value currently ticked. It starts from the MASTER_DATA_TYPE_VALUE argument and is
	 * replaced on each tap.
	 */
	private String titleValue;
	/** Runs the delayed close; a later tap replaces a pending one, so one result goes back. */
	private final Handler closeHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.AvatarContainerTheme);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; the final size comes from the window layout set in onStart.
		view = inflater.inflate(R.layout.dialog_listview_fragment, null, false);
		initView();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Dialog d = getDialog();
		if (d != null) {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int y = size.y;
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					y / 2);
			getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
	}
	
	private void initView(){
		Bundle bundle = getArguments();
		// The same key is written back into the result Intent, so the caller can tell which type
		// the answer belongs to.
		final String typeId = bundle.getString(MASTER_DATA_TYPEID);
		titleValue = bundle.getString(MASTER_DATA_TYPE_VALUE);
		DBAdapter adapter = new DBAdapter(baseActivity);
		final ArrayList<UserProfileDetails.Properties> property = adapter.getTypeMasterData(typeId);
		final CustomSelectionAdapter selectionAdapter = new CustomSelectionAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(baseActivity);
		getRecyclerView().setLayoutManager(layoutManager);
		getRecyclerView().setAdapter(selectionAdapter);
		// refresh is what first sets the adapter's list and title value; until then propertyList
		// is null.
		selectionAdapter.refresh(property, titleValue);
		getRecyclerView().addOnItemTouchListener(new RecyclerItemClickListener(baseActivity, new RecyclerItemClickListener.OnItemClickListener() {

			@Override
			public void onItemClick(View view, final int position) {
				// The position indexes the same list the adapter draws, so id and value belong to
				// the tapped row.
				final String valueId = property.get(position).id;
				final String value = property.get(position).value;
				// The tick follows the value text, not the id, so entries with equal text would
				// all be ticked.
				titleValue = property.get(position).value;
				selectionAdapter.refresh(property, titleValue);
				final Intent intent = new Intent();
				intent.putExtra(MASTER_DATA_TYPEID, typeId);
				intent.putExtra(MASTER_DATA_TYPE_VALUE, value);	
				intent.putExtra(MASTER_DATA_TYPE_VALUE_ID, valueId);	
				// short delay so the new selection is visible before the dialog closes
				closeHandler.removeCallbacksAndMessages(null);
				// The 100 ms wait runs on the main thread. Clearing pending callbacks first means
				// only the last tap's Intent is delivered.
				closeHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getTargetFragment().onActivityResult(getTargetRequestCode(),
								Activity.RESULT_OK, intent);
						dismiss();
					}
				}, 100);
				
			}
		}));
	}
	
	private RecyclerView getRecyclerView(){
		return (RecyclerView) view.findViewById(R.id.change_item_list);
	}
	
	
	private class CustomViewHolder extends RecyclerView.ViewHolder {
		private TextView propertiesValue;
		private ImageView selectedImg;
				
		public CustomViewHolder(View v) {
			super(v);
			propertiesValue = (TextView) v.findViewById(R.id.properties_value);
			selectedImg = (ImageView) v.findViewById(R.id.selected_img);
		}


	}
	
	private class CustomSelectionAdapter extends RecyclerView.Adapter<CustomViewHolder>{
		/**
		 * This field is separate from the dialog's own titleValue and changes only through
		 * refresh.
		 */
		private String titleValue;
		private ArrayList<UserProfileDetails.Properties> propertyList;	
		
		public void refresh(ArrayList<UserProfileDetails.Properties> properties,String titleValue){
			this.propertyList = properties;
			this.titleValue = titleValue;
			notifyDataSetChanged();
		}
		@Override
		public CustomViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.custom_listview_row, parent, false);

			return new CustomViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return propertyList.size();
		}

		@Override
		public void onBindViewHolder(CustomViewHolder holder, int position) {
			holder.propertiesValue.setText(propertyList.get(position).value);
			// A null titleValue makes equals return false, so no row shows a tick.
			if(propertyList.get(position).value.equals(titleValue)){
				holder.selectedImg.setVisibility(View.VISIBLE);
			}else{
				holder.selectedImg.setVisibility(View.INVISIBLE);
			}
		}

	}
	
}
