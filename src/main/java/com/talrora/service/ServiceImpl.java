/*
 * Wraps the talrora web service calls behind the Service interface, turning caller arguments into
 * one HTTP request each and, where a result is expected, into a value object built by
 * AccountParser, AuthParser, ProfileParser, ChatParser or MatchesParser. The only state kept is
 * the Android Context given at construction, which is passed to GenericService and also used by
 * matchesGet to open DBWipe and DBAdapter for the local matches table. Calls that need a session
 * send the caller's user code under the key userName together with sessionKey. The methods share
 * no other fields, so they can be called in any order.
 */
package com.talrora.service;

import android.content.Context;

import com.talrora.db.DBAdapter;
import com.talrora.db.DBWipe;
import com.talrora.parser.AccountParser;
import com.talrora.parser.AuthParser;
import com.talrora.parser.ChatParser;
import com.talrora.parser.MatchesParser;
import com.talrora.parser.ProfileParser;
import com.talrora.util.ILog;
import com.talrora.vo.AppActiveRequest;
import com.talrora.vo.BlockedUsersResponse;
import com.talrora.vo.BuildVersionRequest;
import com.talrora.vo.ChangePasswordRequest;
import com.talrora.vo.ChatRoomActiveRequest;
import com.talrora.vo.ChatRoomRequest;
import com.talrora.vo.ChatRoomResponse;
import com.talrora.vo.CityList;
import com.talrora.vo.ConnectionRequest;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.CountryList;
import com.talrora.vo.CreateAccountDetails;
import com.talrora.vo.FavoritesRequest;
import com.talrora.vo.FavoritesResponse;
import com.talrora.vo.FeedbackRequest;
import com.talrora.vo.FilterSettingsRequest;
import com.talrora.vo.HeartRequest;
import com.talrora.vo.InboxChangeStatusRequest;
import com.talrora.vo.InboxDeleteMessagesRequest;
import com.talrora.vo.InboxGetMessagesRequest;
import com.talrora.vo.InboxResponse;
import com.talrora.vo.LoginRequest;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.MatchesDataResponse;
import com.talrora.vo.MessageStartRequest;
import com.talrora.vo.PendingRequestResponse;
import com.talrora.vo.RemoveHeartRequest;
import com.talrora.vo.ReportAbuseRequest;
import com.talrora.vo.RequestCountResponse;
import com.talrora.vo.UnblockUserRequest;
import com.talrora.vo.UserDetailsRequest;
import com.talrora.vo.UserDetailsResponse;
import com.talrora.vo.UserProfileDetails;
import com.talrora.vo.VerifyAccountRequest;
import com.rv.restclient.RestClient;

import java.util.List;

/**
 * Client for the talrora web service. Each method builds one RestClient for a fixed endpoint,
 * sends either a whole request object (setJsonBody) or single fields (addJsonParam), performs one
 * request, and logs the URL and the raw response. Methods that return data pass the response text
 * to an endpoint-specific parser. Nothing here catches exceptions, so any exception from the
 * request or from a parser reaches the caller.
 */
public class ServiceImpl extends GenericService implements Service {
    /**
     * Kept after construction only so matchesGet can hand it to DBWipe and DBAdapter; the request
     * methods do not read it directly.
     */
    private Context context;

    /**
     * The Context goes to GenericService first, because Java requires the super call before any
     * field assignment; the same reference is then stored here for the database helpers.
     */
    public ServiceImpl(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void createAccount(CreateAccountDetails createAccountDetails) throws Exception {
        // The whole CreateAccountDetails object becomes the JSON body; nothing here inspects the
        // reply, so the method returns normally whatever text comes back, unless one of the calls
        // throws.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/user/createUserAccount");
        //	Adding model  class as provider resource here
        client.setJsonBody(createAccountDetails);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public LoginResponse login(LoginRequest loginRequest) throws Exception {
        LoginResponse loginResponse;
        // Login posts the LoginRequest as JSON and uses AuthParser, the same parser requestCount
        // uses, to build a LoginResponse from the reply.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/login/authenticateUser");
        //	Adding model  class as provider resource here
        client.setJsonBody(loginRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        AuthParser parser = new AuthParser();
        loginResponse = parser.parseLoginDetails(response);
        // The password is copied from the request onto the parsed response because the parser sees
        // only the server's text, so the caller gets credentials and reply data in one object. If
        // parseLoginDetails returned null, this assignment would throw NullPointerException to the
        // caller.
        loginResponse.password = loginRequest.password;
        return loginResponse;
    }

    @Override
    public void verifyAccount(VerifyAccountRequest verifyAccountRequest) throws Exception {
        // Posts the verification request body; like createAccount, it returns nothing and leaves
        // the reply unparsed.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/user/verifyUserAccount");
        //	Adding model  class as provider resource here
        client.setJsonBody(verifyAccountRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public MasterDataResponse getMasterData() throws Exception {
        // No body or parameters are set before the POST, so the reply depends only on the
        // endpoint; AccountParser.parseMasterData then turns it into the MasterDataResponse
        // returned.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/property/getMasterData");
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        AccountParser parser = new AccountParser();
        MasterDataResponse masterDataResponse = parser.parseMasterData(response);
        return masterDataResponse;
    }


    @Override
    public void resendVerification(String userName) throws Exception {
        // Only one field is sent, the user name under key userName, and the reply text is logged
        // and then dropped.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/user/resendVerificationCode");
        //	Adding model  class as provider resource here
        client.addJsonParam("userName", userName);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void forgotPassword(String userName) throws Exception {
        // Same single-field shape as resendVerification but against the password reset endpoint on
        // the login path; nothing is returned, so the caller learns only whether an exception was
        // thrown.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/login/forgotPassword");
        //	Adding model  class as provider resource here
        client.addJsonParam("userName", userName);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void updateUserProfile(UserProfileDetails updateUserProfileRequest) throws Exception {
        // Sends the full UserProfileDetails object, the same type getUserProfileDetails returns,
        // so a profile fetched there can be edited and posted back here in the same shape.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/profile/updateUserProfile");

        //	Adding model  class as provider resource here
        client.setJsonBody(updateUserProfileRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void updateBuildVersion(BuildVersionRequest buildVersionRequest) throws Exception {
        // Posts the BuildVersionRequest to the build version endpoint on the login path; the reply
        // is logged only.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/login/buildVersion");

        //	Adding model  class as provider resource here
        client.setJsonBody(buildVersionRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);

    }

    @Override
    public RequestCountResponse requestCount(String userCode, String sessionKey)
            throws Exception {
        RequestCountResponse lRequestCountResponse;
        // Pending request count endpoint; the count comes from
        // AuthParser.parseRequestCountResponse, while the full list of pending requests comes from
        // getPendingRequests through AccountParser.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/getPendingRequestCount");
        // The userCode argument is sent under the key userName; every method here that takes
        // userCode and sessionKey uses this same key for the user.
        client.addJsonParam("userName", userCode);
        client.addJsonParam("sessionKey", sessionKey);
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String lResponse = client.getResponse();
        ILog.d("Server Response" + lResponse);
        AuthParser parser = new AuthParser();
        lRequestCountResponse = parser.parseRequestCountResponse(lResponse);
        return lRequestCountResponse;
    }

    @Override
    public void changePassword(ChangePasswordRequest changePasswordRequest) throws Exception {
        // Posts the ChangePasswordRequest body; this method updates no local object, so a
        // LoginResponse the caller already holds keeps the password copied at login.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/profile/changePassword");

        //	Adding model  class as provider resource here
        client.setJsonBody(changePasswordRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);

    }

    @Override
    public void sendFeedback(FeedbackRequest feedbackRequest) throws Exception {
        // Feedback is posted as a whole FeedbackRequest and the reply is logged only.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/feedback/feedbackUser");

        //	Adding model  class as provider resource here
        client.setJsonBody(feedbackRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);

    }

    @Override
    public FilterSettingsRequest filterSettings(FilterSettingsRequest filterSettings) throws Exception {
        // Posts the new filter settings and reads back a FilterSettingsRequest through the same
        // parseFilterSettings call getFilterSettings uses, so both methods return values of one
        // shape.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/profile/updateUserFilter");
        //	Adding model class as provider resource here
        client.setJsonBody(filterSettings);

        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        // Unlike most methods here, the raw reply is not logged; only the URL is.
        String response = client.getResponse();
        AccountParser parser = new AccountParser();
        FilterSettingsRequest filterSettingsRequest = parser.parseFilterSettings(response);
        return filterSettingsRequest;
    }

    @Override
    public InboxResponse getInboxMessages(InboxGetMessagesRequest getMessagesRequest) throws Exception {
        // Fetches inbox messages for the criteria in InboxGetMessagesRequest;
        // AccountParser.parseInbox builds the InboxResponse returned.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/inbox/inboxMessage");

        //	Adding model  class as provider resource here
        client.setJsonBody(getMessagesRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        AccountParser parser = new AccountParser();
        InboxResponse inboxResponse = parser.parseInbox(response);
        return inboxResponse;
    }

    @Override
    public void deleteInboxMessages(InboxDeleteMessagesRequest deleteMessagesRequest) throws Exception {
        // Delete and the read status update below both post a request object to inbox endpoints
        // and return nothing, so a caller that wants the new inbox state must call
        // getInboxMessages again.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/inbox/deleteMessage");

        //	Adding model  class as provider resource here
        client.setJsonBody(deleteMessagesRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void ChangeStatusInboxMessages(InboxChangeStatusRequest changeStatusRequest) throws Exception {
        // Posts InboxChangeStatusRequest as the body to the read status list endpoint; the reply
        // is logged only.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/inbox/setReadStatusList");

        //	Adding model  class as provider resource here
        client.setJsonBody(changeStatusRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public FilterSettingsRequest getFilterSettings(String userCode, String sessionKey) throws Exception {
        // Reads the stored filter using only the user code and session key, and parses the reply
        // with the same parseFilterSettings call as filterSettings.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/profile/getUserFilter");
        //	Adding model class as provider resource here
        client.addJsonParam("userName", userCode);
        client.addJsonParam("sessionKey", sessionKey);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        AccountParser parser = new AccountParser();
        FilterSettingsRequest filterSettingsRequest = parser.parseFilterSettings(response);
        return filterSettingsRequest;
    }

    @Override
    public UserProfileDetails getUserProfileDetails(String userCode, String sessionKey)
            throws Exception {
        // The profile fetch is the only call here that uses ProfileParser; it returns the
        // UserProfileDetails type that updateUserProfile sends.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/profile/getUserProfile");
        client.addJsonParam("userName", userCode);
        client.addJsonParam("sessionKey", sessionKey);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        ProfileParser parser = new ProfileParser();
        UserProfileDetails profileDetails = parser.parseUserProfileDetails(response);
        return profileDetails;
    }

    @Override
    public void logout(String userCode, String sessionKey) throws Exception {
        // Logout sends the same userName and sessionKey pair as the other session calls and
        // returns nothing; this method clears no local data.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/login/logoutUser");
        client.addJsonParam("userName", userCode);
        client.addJsonParam("sessionKey", sessionKey);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public ConnectionResponse getConnectionsList(ConnectionRequest connectionRequest)
            throws Exception {
        ConnectionResponse lGetConnectionResponse;
        // Posts the ConnectionRequest and parses the reply with
        // ChatParser.parseGetConnectionResponse; the only other ChatParser use here is
        // getChatRoomUsersCount.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/getConnection");
        client.setJsonBody(connectionRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        ChatParser chatParser = new ChatParser();
        lGetConnectionResponse = chatParser.parseGetConnectionResponse(response);
        return lGetConnectionResponse;
    }

    @Override
    public MatchesDataResponse matchesGet(String url, int type) throws Exception {
        // The caller supplies the full URL, so any paging or query values must already be in it;
        // no body or params are added.
        RestClient client = getRestClient(url);
        // Declares JSON as the accepted response type; this is the only header set explicitly in
        // this class.
        client.addHeader("Accept", "application/json");

        // This is the only GET in the class; every other method posts.
        doGet(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        // Parsing happens before any database work, so if parseMatchesData throws, the stored
        // matches are left as they were.
        MatchesParser matcheParser = new MatchesParser();
        MatchesDataResponse matchesResponse = matcheParser
                .parseMatchesData(response);
        // Any type other than 1 replaces the stored matches instead of appending
        if (type != 1) {
            // Example: a type of 0 or 2 clears the table here before saving, leaving only this
            // response's rows; a type of 1 skips this block, so the new rows are added to those
            // already stored.
            DBWipe wipe = new DBWipe(context);
            wipe.clearMatchesUsers();
        }
        // The match documents are saved on every call that gets this far, after the optional wipe;
        // the same parsed object is then returned, so the caller and the database hold the same
        // list.
        DBAdapter adaptor = new DBAdapter(context);
        adaptor.saveMatchesUserDetails(matchesResponse.matchDocs);
        return matchesResponse;

    }

    @Override
    public void activateAccount(String userCode, String sessionKey) throws Exception {
        // Activate and deactivate differ only in endpoint; both send userName and sessionKey and
        // ignore the reply text.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/user/activateUserAccount");
        client.addJsonParam("userName", userCode);
        client.addJsonParam("sessionKey", sessionKey);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void deactivateAccount(String userCode, String sessionKey) throws Exception {
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/user/deactivateUserAccount");
        client.addJsonParam("userName", userCode);
        client.addJsonParam("sessionKey", sessionKey);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public BlockedUsersResponse getBlockedUsers(String userCode, String sessionKey)
            throws Exception {
        // Blocked users come back through AccountParser.parseBlockedUsersResponse; unblockUser and
        // blockUser change this list but return nothing themselves.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/getBlockedUsers");
        client.addJsonParam("userName", userCode);
        client.addJsonParam("sessionKey", sessionKey);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        AccountParser parser = new AccountParser();
        BlockedUsersResponse blockedUsersResponse = parser.parseBlockedUsersResponse(response);
        return blockedUsersResponse;
    }

    @Override
    public void unblockUser(UnblockUserRequest unblockUserRequest)
            throws Exception {
        // Unblock posts an UnblockUserRequest; the connection calls that follow, from accept
        // through bookmark removal, take this same request type.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/unblockConnection");

        //	Adding model  class as provider resource here
        client.setJsonBody(unblockUserRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);

    }

    @Override
    public PendingRequestResponse getPendingRequests(String userCode, String sessionKey)
            throws Exception {
        // Lists pending requests; accept, decline and delete below each act on one of them through
        // an UnblockUserRequest.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/getPendingRequest");
        client.addJsonParam("userName", userCode);
        client.addJsonParam("sessionKey", sessionKey);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        AccountParser parser = new AccountParser();
        PendingRequestResponse pendingRequests = parser.parsePendingRequestResponse(response);
        return pendingRequests;
    }

    @Override
    public UnblockUserRequest acceptRequest(UnblockUserRequest unblockUserRequest)
            throws Exception {
        // The accept reply is logged but never read.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/acceptRequest");

        //	Adding model  class as provider resource here
        client.setJsonBody(unblockUserRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        // Returns the argument it was given, untouched by this method, so the caller can keep
        // working with the request it just sent; declineRequest, deleteRequest and
        // removeConnection return their argument in the same way.
        return unblockUserRequest;
    }

    @Override
    public UnblockUserRequest declineRequest(UnblockUserRequest unblockUserRequest)
            throws Exception {
        // Same shape as acceptRequest, posted to the decline endpoint.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/declineRequest");

        //	Adding model  class as provider resource here
        client.setJsonBody(unblockUserRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        return unblockUserRequest;
    }

    @Override
    public UnblockUserRequest deleteRequest(UnblockUserRequest unblockUserRequest)
            throws Exception {
        // Deletes a pending request and, like acceptRequest, returns the input object.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/deletePendingRequest");

        //	Adding model  class as provider resource here
        client.setJsonBody(unblockUserRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        return unblockUserRequest;
    }

    @Override
    public void sendRequest(UnblockUserRequest sendOrRemoveRequest) throws Exception {
        // Creates a connection request from the same UnblockUserRequest type, but returns nothing,
        // unlike the accept and decline calls.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/createRequest");
        //	Adding model  class as provider resource here
        client.setJsonBody(sendOrRemoveRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void blockUser(UnblockUserRequest sendOrRemoveRequest) throws Exception {
        // Blocks a user with the same request type; the reply is logged only.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/blockConnection");

        //	Adding model  class as provider resource here
        client.setJsonBody(sendOrRemoveRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public UnblockUserRequest removeConnection(UnblockUserRequest sendOrRemoveRequest) throws Exception {
        // Posts the removal and, after logging the reply, hands back the request object it
        // received.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/removeConnection");
        //	Adding model  class as provider resource here
        client.setJsonBody(sendOrRemoveRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        return sendOrRemoveRequest;
    }

    @Override
    public void bookmarkUser(UnblockUserRequest bookmarkUserRequest)
            throws Exception {
        // Bookmarking and removebookmarkUser further down take the same request type and differ
        // only in endpoint.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/bookMarkUser");

        //	Adding model  class as provider resource here
        client.setJsonBody(bookmarkUserRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }


    @Override
    public List<CountryList> country() throws Exception {
        // Starts as null but is always overwritten by the parser result before returning, so the
        // value returned is whatever parseCountry produces.
        List<CountryList> country = null;
        // No session key or other parameter is sent, and the URL is not logged, only the response.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/country/getCountryList");
        //Performing POST
        doPost(client);
        String response = client.getResponse();
        ILog.d("Server Response country" + response);
        AccountParser parser = new AccountParser();
        country = parser.parseCountry(response);

        return country;
    }

    @Override
    public List<CityList> cityList(String code, String session) throws Exception {
        List<CityList> cities = null;
        // Logs the country code as given; the next line logs only whether a session exists, which
        // keeps its value out of the log.
        ILog.i("inside country Code", code);
        ILog.i("inside country session", session != null ? "<present>" : "null");
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/country/getCityList");

        // Sent under "countryCode".
        client.addJsonParam("countryCode", code);
        // The session goes under sessionKey with no userName, unlike the calls that take a
        // userCode and sessionKey.
        client.addJsonParam("sessionKey", session);
        //Performing POST
        doPost(client);
        String response = client.getResponse();
        ILog.d("Server Response city" + response);
        AccountParser parser = new AccountParser();
        // The parsed list is returned as is; neither code nor session is checked for null before
        // being sent.
        cities = parser.parseCityList(response);

        return cities;
    }

    @Override
    public void reportAbuse(ReportAbuseRequest reportAbuseRequest) throws Exception {
        // Abuse reports post a ReportAbuseRequest and ignore the reply text.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/reportAbuse");

        //	Adding model  class as provider resource here
        client.setJsonBody(reportAbuseRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void addHeart(HeartRequest heartRequest) throws Exception {
        // Adds a heart for a user; getFavoritesList reads the hearted users back.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/heartUser");

        //	Adding model  class as provider resource here
        client.setJsonBody(heartRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void removeHeart(RemoveHeartRequest heartRequest) throws Exception {
        // Removing a heart uses its own RemoveHeartRequest type instead of HeartRequest.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/removeHeart");

        //	Adding model  class as provider resource here
        client.setJsonBody(heartRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    /**
     * Posts the ChatRoomRequest and builds the room status from the reply with
     * AccountParser.parsecheckChatRoom.
     */
    public ChatRoomResponse checkChatRoom(ChatRoomRequest chatRoomRequest) throws Exception {
        ChatRoomResponse chatRoomResponse;
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/groupChat/getChatRoomStatus");

        //	Adding model  class as provider resource here
        client.setJsonBody(chatRoomRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        AccountParser parser = new AccountParser();
        chatRoomResponse = parser.parsecheckChatRoom(response);
        return chatRoomResponse;
    }

    @Override
    public void startMessage(MessageStartRequest messageStartRequest) throws Exception {
        // Posts the MessageStartRequest to record that messaging started; nothing is returned.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/messageStartedStatus");
        //	Adding model  class as provider resource here
        client.setJsonBody(messageStartRequest);
        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public FavoritesResponse getFavoritesList(FavoritesRequest favoritesRequest)
            throws Exception {

        FavoritesResponse favoritesResponse;
        // Hearted users list, parsed by parseGetFavoriteResponse into the FavoritesResponse
        // returned.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/getHeartedUsers");
        client.setJsonBody(favoritesRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        AccountParser parser = new AccountParser();
        favoritesResponse = parser.parseGetFavoriteResponse(response);
        return favoritesResponse;
    }

    @Override
    public UserDetailsResponse getUserDetails(UserDetailsRequest userDetailsRequest) throws Exception {
        UserDetailsResponse userDetailsResponse;
        // Looks up user details through the group chat path; AccountParser.parseGetUserDetails
        // builds the result.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/groupChat/getUsername");
        client.setJsonBody(userDetailsRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        AccountParser parser = new AccountParser();
        userDetailsResponse = parser.parseGetUserDetails(response);
        return userDetailsResponse;
    }

    @Override
    public String forgotPasscode(String userName) throws Exception {
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/login/forgotPin");
        client.addJsonParam("userName", userName);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        // The raw reply text is returned without parsing, so the caller must interpret it;
        // forgotPassword, by contrast, returns nothing.
        return response;
    }

    @Override
    public void removebookmarkUser(UnblockUserRequest bookmarkUserRequest)
            throws Exception {
        // Undoes bookmarkUser with a request object of the same type.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/connection/removeBookMark");

        //	Adding model  class as provider resource here
        client.setJsonBody(bookmarkUserRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void appActive(AppActiveRequest appActiveRequest) throws Exception {

        // Reports the app's active state by posting an AppActiveRequest; activeInChatroom below
        // does the same for presence in the chat room.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/groupChat/updateUserActiveStatusInApp");

        //	Adding model class as provider resource here
        client.setJsonBody(appActiveRequest);

        //Performing POST
        doPost(client);

        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public void activeInChatroom(ChatRoomActiveRequest chatRoomActiveRequest) throws Exception {
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/groupChat/updateUserActiveInChatRoom");

        //	Adding model  class as provider resource here
        client.setJsonBody(chatRoomActiveRequest);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
    }

    @Override
    public String getChatRoomUsersCount(String session) throws Exception {
        // Only the session key is sent; the count comes back as a String from
        // ChatParser.parseChatRoomUserCount, so callers must convert it themselves if they need a
        // number.
        RestClient client = getRestClient("https://mobile.peersupport.example:443/talrora-web/service/groupChat/userActiveInChatRoomCount");
        client.addJsonParam("sessionKey", session);
        //Performing POST
        doPost(client);
        ILog.d("Server Response Url::" + client.getUrl());
        String response = client.getResponse();
        ILog.d("Server Response" + response);
        ChatParser parser = new ChatParser();
        String count = parser.parseChatRoomUserCount(response);
        return count;
    }

}
