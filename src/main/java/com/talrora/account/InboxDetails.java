package com.talrora.account;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrora.activity.R;
import com.talrora.authentication.AuthAsyncTask;
import com.talrora.util.BaseFragment;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.InboxChangeStatusRequest;
import com.talrora.vo.RequestCountResponse;
import com.talrora.vo.Response;

import java.util.ArrayList;

/**
 * Shows the details of a received inbox message
 *
 */
public class InboxDetails extends BaseFragment{

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.inbox_details, container,false);
        initView();
        return view;
    }

    @Override
    protected boolean showUpButton()
    {
        return super.showUpButton();
    }

    /**
     * show the message and mark it as read
     */
    private void initView() {
        setToolbarTitle("Inbox");
        String date = getArguments().getString("date");
        String finalDate = Util.dateFormat(date, "yyyy-MM-dd'T'HH:mm:ss.SSS", "EEE, dd MMM yyyy hh:mm aaa");
        WebSettings subSettings = getSubject().getSettings();
        subSettings.setJavaScriptEnabled(false);
        WebSettings messageSettings = getMessage().getSettings();
        messageSettings.setJavaScriptEnabled(false);

        getSubject().loadDataWithBaseURL(null, getArguments().getString("subject"), "text/html", "UTF-8", null);
        getDate().loadData(finalDate, "text/html", null);

        getMessage().setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                getMessage().setVisibility(View.GONE);
                showErrorToast(getResources().getString(R.string.webpage_failed_msg));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

        });

        getMessage().loadDataWithBaseURL(null, getArguments().getString("message"), "text/html", "UTF-8", null);

        ArrayList<InboxChangeStatusRequest.ReadStatusList> statusLists = new ArrayList<>();
        InboxChangeStatusRequest.ReadStatusList status = new InboxChangeStatusRequest.ReadStatusList();
        status.messageId = getArguments().getString("messageId");
        status.readStatus = "Y";
        statusLists.add(status);

        initChangeMessageStatus(statusLists);
    }

    /**
     * @return web view showing the message subject
     */
    private WebView getSubject(){
        return (WebView) view.findViewById(R.id.inbox_details_subject_textview);
    }

    /**
     * @return web view showing the message date
     */
    private WebView getDate(){
        return (WebView) view.findViewById(R.id.inbox_details_date_textview);
    }

    /**
     * @return web view showing the message body
     */
    private WebView getMessage(){
        return (WebView) view.findViewById(R.id.inbox_details_message_textview);
    }

    /**
     * build the request that updates the read status of the messages
     * @param statusList
     */
    private void initChangeMessageStatus(ArrayList<InboxChangeStatusRequest.ReadStatusList> statusList){
        String userName = PreferenceUtil.getUsername(baseActivity);
        String sessionKey = PreferenceUtil.getSessionKey(baseActivity);

        InboxChangeStatusRequest inboxChangeStatusRequest = new InboxChangeStatusRequest();
        inboxChangeStatusRequest.userName = userName;
        inboxChangeStatusRequest.sessionKey = sessionKey;
        inboxChangeStatusRequest.readStatusList = statusList;
        invokeChangeMessageStatus(inboxChangeStatusRequest);
    }

    /**
     * invoke the change inbox status background task
     * @param inboxChangeStatusRequest
     */
    private void invokeChangeMessageStatus(InboxChangeStatusRequest inboxChangeStatusRequest){
        TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(baseActivity, 21, new ChangeInboxStatusListener());
        talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inboxChangeStatusRequest);
    }

    /**
     * callback listener for the change inbox status task
     */
    public class ChangeInboxStatusListener extends TalroraAsyncTask.TalroraAsyncTaskListener{

        @Override
        public void onTaskBegin(int source)
        {
            super.onTaskBegin(source);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask talroraTask, Object[] params, int source, boolean isSuccess, Object result)
        {
            if(isSuccess){
                invokeRequestCountTask();
            }else {
                String msg = ((Response)result).serverErrorMessage;
                showErrorToast(msg);
            }
        }
    }

    /**
     * fetch the unread message count
     */
    private void invokeRequestCountTask()
    {
        String username = PreferenceUtil.getUsername(baseActivity);
        String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
        AuthAsyncTask requestCountAsyncTask = new AuthAsyncTask( baseActivity, AuthAsyncTask.TASK_REQUEST_COUNT, new RequestCountTaskListener() );
        requestCountAsyncTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, username, sessionKey );
    }

    public class RequestCountTaskListener extends AuthAsyncTask.AuthenticateAsyncTaskListener
    {
        @Override
        public void onTaskBegin(int source)
        {
            super.onTaskBegin(source);
        }

        @Override
        public void onTaskComplete(AuthAsyncTask authTask, Object[] params, int source, boolean isSuccess, Object result)
        {
            if ( isSuccess )
            {
                processRequestCountResponse((RequestCountResponse) result);
            }
        }
    }

    /**
     * update the inbox count badge with the unread message count
     * @param request
     */
    private void processRequestCountResponse(RequestCountResponse request)
    {
        ILog.i("Unread Messages","Unread Mesg "+ request.unreadMsgCount);
        PreferenceUtil.setRequestCount( baseActivity, "messageCount", request.unreadMsgCount);
        String msgCount =  PreferenceUtil.getRequestCount( baseActivity, "messageCount");
        if ( !msgCount.equals("0") )
        {
            baseActivity.getInboxCountText().setVisibility(View.VISIBLE);
            baseActivity.getInboxCountText().setText( msgCount );
        }
        else
        {
            baseActivity.getInboxCountText().setVisibility(View.GONE);
        }
    }
}
