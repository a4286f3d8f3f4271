/*
 * Shows the signed-in user's blocked users from a local content URI and lets them open a profile
 * or unblock someone. initView starts a background fetch whose successful response is saved into
 * the local database through DBAdapter, while a CursorLoader on BLOCKED_USERS_URI supplies the
 * list adapter's cursor. Tapping a row opens Profile for that user. Long-pressing a row opens a
 * dialog whose Unblock button runs an unblock task; on success that user's row is deleted locally.
 * One listener class handles both tasks, told apart by the source code 13 or 14 given when each
 * task is created.
 */
package com.talrora.settings;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrora.account.Profile;
import com.talrora.activity.R;
import com.talrora.customviews.CursorRecyclerViewAdapter;
import com.talrora.customviews.RecyclerItemClickListener;
import com.talrora.db.DBAdapter;
import com.talrora.db.DBConstant;
import com.talrora.util.BaseFragment;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.BlockedUsersResponse;
import com.talrora.vo.Response;
import com.talrora.vo.UnblockUserRequest;

/**
 * Acts as its own loader callbacks, so CursorLoader results go straight into
 * blockedUsersListAdapter.
 */
public class BlockedUsers  extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Root inflated in onCreateView; every findViewById helper below reads from it, so none of
     * them may run before onCreateView.
     */
    private View view;
    private BlockedUsersListAdapter blockedUsersListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.blocked_user, container, false);
        initView();
        return this.view;
    }

    /**
     * Order matters here: the adapter must exist and be attached before the loader starts, because
     * onLoadFinished passes the cursor to blockedUsersListAdapter.
     */
    private void initView() {
        setToolbarTitle("Blocked Users");

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(baseActivity);
        getRecyclerView().setLayoutManager(layoutManager);
        // Runs on the thread pool, so the fetch may finish before or after the loader's first
        // result; the two paths are independent.
        invokeGetBlockedUsersTask();

        blockedUsersListAdapter = new BlockedUsersListAdapter(null);
        getRecyclerView().setAdapter(blockedUsersListAdapter);
        blockedUsersListAdapter.notifyDataSetChanged();
        // restartLoader drops any existing loader with this id and builds a new one through
        // onCreateLoader; the initLoader call that follows finds that loader and reuses it.
        getLoaderManager().restartLoader(SettingsConstants.BLOCKED_USERS_LIST_LOADER, null, this);
        getLoaderManager().initLoader(SettingsConstants.BLOCKED_USERS_LIST_LOADER, null, this);


        // The tapped adapter position is used as an index into the adapter's current cursor.
        getRecyclerView().addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        invokeProfile(position);
                    }
                }
        ));
    }

    /**
     * Looked up on every call rather than cached.
     */
    private RecyclerView getRecyclerView() {
        return (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all columns and all rows with no selection or sort order, so rows come back in
        // the provider's default order.
        return new CursorLoader(view.getContext(), DBConstant.BLOCKED_USERS_URI,null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the adapter's previous cursor in place; only the empty view reacts
        // to it.
        if(null!=data) {
                blockedUsersListAdapter.changeCursor(data);
        }

        // The empty view shows for a null cursor or zero rows, for example after the last blocked
        // user's row is deleted by an unblock.
        if(null==data || data.getCount()==0){
            getEmptyView().setVisibility(View.VISIBLE);
        }else{
            getEmptyView().setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference when the loader resets, so the adapter stops reading a
        // cursor the loader is releasing.
        blockedUsersListAdapter.swapCursor(null);
    }


    /**
     * If the cursor has changed and the position no longer exists, moveToPosition returns false
     * and nothing opens.
     */
    private void invokeProfile(int position){

        Cursor cursor = blockedUsersListAdapter.getCursor();
        if (cursor.moveToPosition(position))
        {
            String username =  cursor.getString(cursor.getColumnIndex("blocked_users_user_id"));

            Profile profile = new Profile();
            Bundle bundle = new Bundle();
            try {
                // Only username varies per row; the other two arguments are the same fixed values
                // for every blocked user.
                bundle.putString("blocked_status","Y");
                bundle.putString("username",username);
                bundle.putString("button_action", "connected");
                profile.setArguments(bundle);
                baseActivity.startFragmentWithoutAnimation(profile, "Blocked Users", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
    private RelativeLayout getEmptyView(){

        return (RelativeLayout) view.findViewById(R.id.empty_view);
    }

    /**
     * progress is found in onTaskBegin and used in onTaskComplete, so onTaskBegin must run first
     * for each task.
     */
    public class BlockedUsersTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
        private RelativeLayout progress;

        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
            progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask authTask, Object[] params,
                                   int source, boolean isSuccess, Object result) {
            // Hidden on both success and failure.
            progress.setVisibility(View.GONE);
            if (isSuccess) {
                // source is the code each task was created with: 13 for the fetch, 14 for the
                // unblock. Any other code is ignored.
                switch (source) {
                    case 13:
                        BlockedUsersResponse blockedUsersResponse = (BlockedUsersResponse) result;
                        processBlockedUsersResponse(blockedUsersResponse);
                        break;

                    case 14:
                        // The successful unblock result is cast back to the request type; its
                        // targetUserName chooses which local row to delete.
                        UnblockUserRequest unblockUserRequest = (UnblockUserRequest) result;
                        processUnblockUserResponse(unblockUserRequest);
                        break;
                }
            } else {
                // On failure the result is cast to Response, and its serverErrorMessage is shown
                // as a toast.
                Response response = (Response) result;
                String msg = response.serverErrorMessage;
                showErrorToast(msg);

            }
        }
    }

    /**
     * Credentials are read from preferences at call time and passed as varargs in the order
     * username, then session key.
     */
    private void invokeGetBlockedUsersTask() {
        String userName = PreferenceUtil.getUsername(baseActivity);
        String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
        TalroraAsyncTask blockedUsersAsyncTask = new TalroraAsyncTask(baseActivity,
                13, new BlockedUsersTaskListener());
        blockedUsersAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userName, sessionKey);
    }

    /**
     * Unlike the fetch, the unblock task gets its inputs packed into one UnblockUserRequest
     * parameter.
     */
    private void invokeUnblockUserTask(String targetUser) {
        String userName = PreferenceUtil.getUsername(baseActivity);
        String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
        UnblockUserRequest unblockUserRequest = new UnblockUserRequest();
        unblockUserRequest.userName = userName;
        unblockUserRequest.sessionKey = sessionKey;
        unblockUserRequest.targetUserName = targetUser;
        TalroraAsyncTask unblockUserAsyncTask = new TalroraAsyncTask(baseActivity,
                14, new BlockedUsersTaskListener());
        unblockUserAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, unblockUserRequest);
    }

    /**
     * Exceptions from saving are printed and swallowed, so the local list keeps its previous rows.
     */
    private void processBlockedUsersResponse(BlockedUsersResponse blockedUsersResponse) {
        DBAdapter mDbAdapter = new DBAdapter(baseActivity);
        try {
            mDbAdapter.saveBlockedUsersList(blockedUsersResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event is tracked before the delete, so it is recorded even if the local delete throws.
     */
    private void processUnblockUserResponse(UnblockUserRequest unblockUserResponse) {
        baseActivity.trackEvent("Users UnBlocked", "Users UnBlocked",
                "Users UnBlocked");

        DBAdapter mDbAdapter = new DBAdapter(baseActivity);
        try {
            mDbAdapter.deleteBlockedUser(unblockUserResponse.targetUserName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an avatar URL by prefixing the avatar base URL to the master-data value found for
     * type "13" and avatarId. If that lookup throws, null is returned and the row loads no image.
     */
    private String getImagePath(String avatarId) {
        String avatarPath = null;
        DBAdapter mDbAdapter = new DBAdapter(baseActivity);
        try {
            avatarPath = mDbAdapter.getMasterDataTypeValue("13", avatarId);
            avatarPath = PreferenceUtil.getAvatarBaseUrl(baseActivity) + avatarPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarPath;
    }

    /**
     * One listener serves both buttons and switches on the view id. Unblock starts the task and
     * closes the dialog at once without waiting for the result.
     */
    private void showContextMenuDialog(final String targetUser) {

        // custom dialog
        final Dialog dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.unblock_dialog);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.unblock:
                        invokeUnblockUserTask(targetUser);
                        dialog.dismiss();
                        break;
                    case R.id.cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };

        dialog.findViewById(R.id.unblock).setOnClickListener(listener);
        dialog.findViewById(R.id.cancel).setOnClickListener(listener);
        dialog.show();
    }


    /**
     * The adapter is the long-click listener for every row and finds the row's data through the
     * ViewHolder stored as the layout's tag.
     */
    public class BlockedUsersListAdapter extends CursorRecyclerViewAdapter<BlockedUsersListAdapter.ViewHolder>
                implements View.OnLongClickListener{

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView username;
            private TextView heartCount;
            private ImageView profilePic;
            private TextView targetUser;
            private RelativeLayout blockedUsersLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                username = (TextView) itemView.findViewById(R.id.username);
                heartCount = (TextView) itemView.findViewById(R.id.heart_count);
                profilePic = (ImageView)itemView.findViewById(R.id.profile_pic);
                targetUser = (TextView)itemView.findViewById(R.id.target_username);
                blockedUsersLayout = (RelativeLayout) itemView.findViewById(R.id.blocked_users_layout);
            }

        }

        public BlockedUsersListAdapter(Cursor cursor) {
            super(cursor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocked_user_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            // The tag is set once at creation. Holders are reused across rows, so targetUser
            // always holds the text of whichever row was bound last.
            viewHolder.blockedUsersLayout.setOnLongClickListener(this);
            viewHolder.blockedUsersLayout.setTag(viewHolder);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolderCursor(final ViewHolder holder, Cursor cursor, int position) {

            // The shown name is Util.getDisplayName applied to the first and last name columns.
            String displayName = cursor.getString(cursor.getColumnIndex("blocked_users_first_name"));
            String lastName = cursor.getString(cursor.getColumnIndex("blocked_users_last_name"));
            displayName = Util.getDisplayName(displayName, lastName);
            String heartCountVal = cursor.getString(cursor.getColumnIndex("blocked_users_heart_count"));
            // Turns the stored avatar id into a full URL; the result is null when the lookup
            // failed.
            String imagePath = cursor.getString(cursor.getColumnIndex("blocked_users_avatar_id"));
            imagePath = getImagePath(imagePath);

            String targetUserId = cursor.getString(cursor.getColumnIndex("blocked_users_user_id"));

            holder.username.setText(displayName);
            holder.heartCount.setText(heartCountVal);
            // Stores the user id in the row's targetUser view so that onLongClick can read it back
            // without the cursor.
            holder.targetUser.setText(targetUserId);
            if (imagePath != null) {
                AQuery aq = new AQuery(baseActivity);
                // 50 dp converted to pixels for the current screen; at density 2.0 this gives 100
                // px.
                final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

                // AQuery arguments: memory cache and file cache on, target width in pixels, and
                // ic_avatar1 as the fallback drawable.
                aq.id(holder.profilePic).image(imagePath, true, true, width, R.drawable.ic_avatar1, new BitmapAjaxCallback() {
                            @Override
                            protected void callback(String url, ImageView iv, Bitmap bm, final AjaxStatus status) {
                                // Scales the loaded bitmap to a width×width square, so a 200×100
                                // avatar at density 2.0 becomes 100×100 and is stretched. The
                                // scaled copy is set on the view here.
                                if (bm != null) {
                                        Bitmap bm2 = Bitmap.createScaledBitmap(bm, width, width, true);
                                        holder.profilePic.setImageBitmap(bm2);
                                }
                            }
                        }
                );
            }
        }

        @Override
        public boolean onLongClick(View view) {
            ViewHolder viewHolder = (ViewHolder)view.getTag();

            String targetUserId = Util.getText(viewHolder.targetUser);
            showContextMenuDialog(targetUserId);

            // Returns false, so the long click is not reported as consumed.
            return false;
        }
    }


    @Override
    public void onDestroyView() {
        baseActivity.getLoaderManager().destroyLoader(SettingsConstants.BLOCKED_USERS_LIST_LOADER);
        super.onDestroyView();
    }

}
