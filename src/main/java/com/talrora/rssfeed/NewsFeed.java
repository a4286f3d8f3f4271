/*
 * Shows an RSS feed as a scrolling list of cards and sends taps to either a web view or a detail
 * screen. onCreateView inflates the layout, and initView wires the list and pull-to-refresh, then
 * starts LoadNewsFeedTask. That task parses the feed off the UI thread and installs a fresh
 * NewsFeedAdapter over the result. The adapter binds each RSSItem to a ViewHolder and writes the
 * row's position into a text view, which onClick reads back to find the tapped item. Every lookup
 * helper searches the shared inflated view, so they only work after onCreateView has set it.
 */
package com.talrora.rssfeed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.talrora.activity.R;
import com.talrora.util.BaseFragment;
import com.talrora.util.Util;

public class NewsFeed extends BaseFragment implements NewsFeedConstants {
    /**
     * Root of the inflated layout; set in onCreateView and searched by getRecyclerView,
     * getPullToRefreshLayout and the load task.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.news_feed, container, false);
        initView();
        return view;
    }

    private void initView() {
        setToolbarTitle(TITLE_NEWS_FEED);

        // The list needs a layout manager before an adapter can lay out rows; a vertical
        // LinearLayoutManager gives one card per line.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(baseActivity);
        getRecyclerView().setLayoutManager(layoutManager);

        // The first load runs at once; each swipe starts a new task, and every finished task
        // replaces the adapter rather than appending to it.
        new LoadNewsFeedTask().execute();
        getPullToRefreshLayout().setColorScheme(R.color.brand_color);
        getPullToRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadNewsFeedTask().execute();
            }
        });
    }

    @Override
    protected boolean showUpButton() {
        return false;
    }

    public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.ViewHolder> implements View.OnClickListener {

        RSSFeed newsFeed;

        public NewsFeedAdapter(RSSFeed newsFeed) {
            this.newsFeed = newsFeed;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_feed_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            // The detail area and the title share this adapter as their listener, and the holder
            // is stored as each view's tag so onClick can reach the holder's position view from
            // whichever of the two was tapped.
            viewHolder.feedDetail.setOnClickListener(this);
            viewHolder.feedDetail.setTag(viewHolder);
            viewHolder.feedTitle.setOnClickListener(this);
            viewHolder.feedTitle.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return newsFeed.getItemCount();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String imgPath = newsFeed.getItem(position).getImage();
            if (imgPath != null) {
                holder.feedImage.setVisibility(View.VISIBLE);
                AQuery aQuery = new AQuery(baseActivity);
                aQuery.id(holder.feedImage).image(imgPath, true, true, 0, 0, null, -1);
            } else {
                holder.feedImage.setVisibility(View.GONE);
            }
            if (imgPath == null || !imgPath.trim().startsWith("http://")) {
                holder.feedTitle.setVisibility(View.VISIBLE);
            } else {
                holder.feedTitle.setVisibility(View.GONE);
            }
            holder.feedTitle.setText(newsFeed.getItem(position).getTitle());

            // A missing or empty description falls back to the title; otherwise the description is
            // rendered from HTML.
            if (newsFeed.getItem(position).getDescription() != null && !newsFeed.getItem(position).getDescription().equals("")) {
                holder.feedDescription.setText(Html.fromHtml(newsFeed.getItem(position).getDescription()));
            } else {
                holder.feedDescription.setText(newsFeed.getItem(position).getTitle());
            }
            // the item's position is kept in a text view so the click handler can find the item
            holder.feedPosition.setText((position) + "");
        }

        @Override
        public void onClick(View v) {
            // The tag set in onCreateViewHolder gives back the holder; its position text, for
            // example "3", is parsed to index into the feed.
            ViewHolder holder = (ViewHolder) v.getTag();
            int position = Integer.parseInt(Util.getText(holder.feedPosition));
            RSSItem feedItem = newsFeed.getItem(position);

            // feed_title opens the item's link in DefaultWebView, while feed_detail passes the
            // whole RSSItem, serialized into the bundle, to NewsFeedDetail.
            switch (v.getId()) {
                case R.id.feed_title:
                    String url = feedItem.getLink();
                    DefaultWebView defaultWebView = new DefaultWebView();
                    Bundle bundle = new Bundle();
                    bundle.putString(BUNDLE_LINK_URL, url);
                    bundle.putString(BUNDLE_FRAGMENT_TITLE, TITLE_NEWS_FEED);
                    defaultWebView.setArguments(bundle);
                    baseActivity.startFragmentWithoutAnimation(defaultWebView, TAG_NEWS_FEED_DETAIL, true);
                    break;

                case R.id.feed_detail:
                    bundle = new Bundle();
                    bundle.putSerializable(BUNDLE_DETAILS_KEY, feedItem);
                    NewsFeedDetail newsFeedDetail = new NewsFeedDetail();
                    newsFeedDetail.setArguments(bundle);
                    baseActivity.startFragmentWithoutAnimation(newsFeedDetail, TAG_NEWS_FEED, true);
                    break;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView feedImage;
            private TextView feedTitle;
            private TextView feedDescription;
            private RelativeLayout feedDetail;
            private TextView feedPosition;

            public ViewHolder(View itemView) {
                super(itemView);
                feedImage = (ImageView) itemView.findViewById(R.id.feed_image);
                feedTitle = (TextView) itemView.findViewById(R.id.feed_title);
                feedDescription = (TextView) itemView.findViewById(R.id.feed_description);
                feedDetail = (RelativeLayout) itemView.findViewById(R.id.feed_detail);
                feedPosition = (TextView) itemView.findViewById(R.id.feed_position);
            }
        }
    }

    /**
     * Looked up on every call rather than cached, so it needs view to have been set by
     * onCreateView.
     */
    private RecyclerView getRecyclerView() {
        return (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    private SwipeRefreshLayout getPullToRefreshLayout() {
        return (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
    }

    private class LoadNewsFeedTask extends AsyncTask<Void, Void, RSSFeed> {
        /**
         * Found in onPreExecute and hidden again in onPostExecute.
         */
        RelativeLayout progress;

        @Override
        protected void onPreExecute() {
            progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            // A swipe already shows the refresh spinner, so the full-screen progress layout
            // appears only for loads not started by a swipe, such as the first one.
            if (getPullToRefreshLayout().isRefreshing())
                progress.setVisibility(View.GONE);
            else
                progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected RSSFeed doInBackground(Void... params) {
            // Runs on a background thread, so the parse of the feed URL is kept off the UI thread.
            DOMParser parser = new DOMParser();
            return parser.parseXml("http://feed-source.example/rss");
        }

        @Override
        protected void onPostExecute(RSSFeed feed) {
            super.onPostExecute(feed);
            // Runs on the UI thread and clears both indicators, whichever one the load showed,
            // before the new adapter takes over the list.
            getPullToRefreshLayout().setRefreshing(false);
            progress.setVisibility(View.GONE);

            NewsFeedAdapter adapter = new NewsFeedAdapter(feed);
            getRecyclerView().setAdapter(adapter);
        }
    }
}
