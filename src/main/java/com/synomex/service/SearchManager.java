/*
 * Runs message and contact searches for the signed-in user in three ways. It can send a "search"
 * event over the socket with a 20-second timeout, match names against users and groups loaded at
 * construction, or POST a filled-in query template to the ElasticSearch _search endpoint through a
 * GlobalSearchTask. One shared instance holds the current user, the cached lists, the last search
 * text and the socket wait flag. Socket results reach the registered WebSocketClientEventListener,
 * while HTTP results go to the IManagerCallBack, which must be set before executeSearchTask runs.
 * Static helpers split the "from:", "to:", "in:" and "has:" operators out of typed text.
 */
package com.synomex.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.HasOperatorModel;
import com.synomex.model.SearchHistory;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.GlobalSearchTask;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.utils.DynamicQuerySearch;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import io.socket.client.Ack;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchManager extends SocketManager
{
	// ///////////////search constants//////////
	public static final int SEARCH_FOR_AUTH = 1;
	/**
	 * These tag values, together with SEARCH_FOR_AUTH above, are read from SearchRequest.tag in
	 * buildJSONStringBodyRequest. Tags 1 to 5 each pick a template below, and 6 hands the whole
	 * request to DynamicQuerySearch.
	 */
	public static final int SEARCH_FOR_USER = 2;
	public static final int SEARCH_FOR_ME = 3;
	public static final int SEARCH_FOR_USER_FILES = 4;
	public static final int SEARCH_FOR_GROUP_FILES = 5;
	public static final int SEARCH_FOR_ELASTIC = 6;

	/**
	 * Not read in this class, and its "initial_string" placeholder is never filled by the switch
	 * below. Results are grouped into daily buckets by createdDate and then by targetID, with up
	 * to 50 top hits per group, highlighted on messageText.
	 */
	public static final String SEARCH_REQUEST_BODY_FOR_MENTION = "{\"size\":50,\"query\":{\"filtered\":{\"query\":{\"bool\":{\"must\":[{\"match\":{\"messageText\":\"search_string\"}},{\"prefix\":{\"messageText\":{\"value\":\"initial_string\",\"boost\":10}}}]}},\"filter\":{\"and\":[{\"term\":{\"organizationID\":\"org_Id\"}},{\"term\":{\"emitUsers\":\"emit_user\"}},{\"term\":{\"targetType\":2}}]}}},\"sort\":[{\"createdDate\":{\"order\":\"desc\"}},{\"_score\":{\"order\":\"desc\"}}],\"aggs\":{\"groups_datewise\":{\"date_histogram\":{\"field\":\"createdDate\",\"interval\":\"day\",\"format\":\"yyyy-MM-dd\",\"order\":{\"_key\":\"desc\"}},\"aggs\":{\"groups\":{\"terms\":{\"field\":\"targetID\",\"size\":50},\"aggs\":{\"tops\":{\"top_hits\":{\"size\":50,\"highlight\":{\"fields\":{\"messageText\":{}}}}}}}}}}}";
	/**
	 * Same as the mention template but keeps only the boosted prefix clause, so a single partial
	 * word matches. Each group's top hits are also sorted newest first.
	 */
	public static final String SEARCH_REQUEST_BODY_FOR_MENTION_FOR_ONE_WORD = "{\"size\":50,\"query\":{\"filtered\":{\"query\":{\"bool\":{\"must\":[{\"prefix\":{\"messageText\":{\"value\":\"initial_string\",\"boost\":10}}}]}},\"filter\":{\"and\":[{\"term\":{\"organizationID\":\"org_Id\"}},{\"term\":{\"emitUsers\":\"emit_user\"}},{\"term\":{\"targetType\":2}}]}}},\"sort\":[{\"createdDate\":{\"order\":\"desc\"}},{\"_score\":{\"order\":\"desc\"}}],\"aggs\":{\"groups_datewise\":{\"date_histogram\":{\"field\":\"createdDate\",\"interval\":\"day\",\"format\":\"yyyy-MM-dd\",\"order\":{\"_key\":\"desc\"}},\"aggs\":{\"groups\":{\"terms\":{\"field\":\"targetID\",\"size\":50},\"aggs\":{\"tops\":{\"top_hits\":{\"size\":50,\"highlight\":{\"fields\":{\"messageText\":{}}},\"sort\":{\"createdDate\":{\"order\":\"desc\"}}}}}}}}}}";
	
	
	/**
	 * A message matches if messageText.bigram or filename matches and the user either received it
	 * (emitUsers) or sent it (senderUserID). Hits scoring under 0.5 are dropped.
	 */
	private static final String SEARCH_REQUEST_BODY_FOR_AUTH = "{\"min_score\":0.5,\"query\":{\"filtered\":{\"query\":{\"multi_match\":{\"query\":\"search_string\",\"type\":\"best_fields\",\"fields\":[\"messageText.bigram\",\"filename\"]}},\"filter\":{\"and\":[{\"term\":{\"organizationID\":\"org_Id\"}},{\"or\":[{\"term\":{\"emitUsers\":\"emit_user\"}},{\"term\":{\"senderUserID\":\"sender_Id\"}}]}]}}},\"sort\":[{\"_score\":{\"order\":\"desc\"}},{\"createdDate\":{\"order\":\"desc\"}}],\"highlight\":{\"fields\":{\"messageText\":{},\"filename\":{}}}}";
	/**
	 * Has no text query, so it lists messages the user received from one sender, and the
	 * search_string replacement finds nothing to change.
	 */
	private static final String SEARCH_REQUEST_BODY_FOR_USER = "{\"query\":{\"filtered\":{\"filter\":{\"and\":[{\"term\":{\"organizationID\":\"org_Id\"}},{\"term\":{\"emitUsers\":\"emit_user\"}},{\"term\":{\"senderUserID\":\"sender_Id\"}}]}}},\"sort\":[{\"_score\":{\"order\":\"desc\"}},{\"createdDate\":{\"order\":\"desc\"}}]}";
	/**
	 * Searches the text of every message delivered to the user, newest first, with no sender
	 * condition, so this tag needs no senderId.
	 */
	private static final String SEARCH_REQUEST_BODY_FOR_ME = "{\"query\":{\"filtered\":{\"query\":{\"match\":{\"messageText\":\"search_string\"}},\"filter\":{\"and\":[{\"term\":{\"organizationID\":\"org_Id\"}},{\"term\":{\"emitUsers\":\"emit_user\"}}]}}},\"sort\":[{\"createdDate\":{\"order\":\"desc\"}},{\"_score\":{\"order\":\"desc\"}}],\"highlight\":{\"fields\":{\"messageText\":{}}}}";
	/**
	 * Matches only documents that have a filename, sent by one sender and received by the user.
	 */
	private static final String SEARCH_REQUEST_BODY_FOR_USER_FILES = "{\"query\":{\"filtered\":{\"filter\":{\"and\":[{\"term\":{\"organizationID\":\"org_Id\"}},{\"and\":[{\"term\":{\"emitUsers\":\"emit_user\"}},{\"term\":{\"senderUserID\":\"sender_Id\"}}]},{\"exists\":{\"field\":\"filename\"}}]}}},\"sort\":[{\"createdDate\":{\"order\":\"desc\"}},{\"_score\":{\"order\":\"desc\"}}]}";
	/**
	 * Matches documents with a filename posted to one target; target_Id is filled from the
	 * request's senderId.
	 */
	private static final String SEARCH_REQUEST_BODY_FOR_GROUP_FILES = "{\"query\":{\"filtered\":{\"filter\":{\"and\":[{\"term\":{\"organizationID\":\"org_Id\"}},{\"term\":{\"targetID\":\"target_Id\"}},{\"exists\":{\"field\":\"filename\"}}]}}},\"sort\":[{\"createdDate\":{\"order\":\"desc\"}},{\"_score\":{\"order\":\"desc\"}}]}";

	/**
	 * Users and groups are read only in the constructor, so local search works on that snapshot.
	 */
	private ArrayList<UserInfo> allUsers;
	private Set<Group> allGroups;
	/**
	 * Holds the text of the most recent search from any of the three paths; createQueryFieldJSON
	 * reads it back.
	 */
	private String searchTerms;
	private static SearchManager searchManager;
	/**
	 * Set when a socket search is sent and cleared by its ack or its timeout; while it is set,
	 * fireGlobalSearchApi refuses new searches.
	 */
	private boolean isWaitingForAck;
	/**
	 * Runs 20 s after a socket search unless the ack removes it first, and clears the wait flag so
	 * a new search can start.
	 */
	private Runnable timerRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			isWaitingForAck = false;
			// Passing null for both arguments tells the listener that the search timed out rather
			// than failed or succeeded.
			if (webSocketClientEventListener != null)
				webSocketClientEventListener.onReceiveAcknowledge(null, null);

			Utility.showMessage(App.getInstance().getApplicationContext(), "Connection timeout, please try again later.");

		}
	};
	/**
	 * Handed to each HTTP SearchRequest in buildSearchRequest, so it must be set before
	 * executeSearchTask to receive that result.
	 */
	private IManagerCallBack mCallback;

	/**
	 * Kept so cancelSearchTask can reach the most recent HTTP task.
	 */
	private GlobalSearchTask requestTask;
	private AuthenticatedUser authenticatedUser;

	public IManagerCallBack getCallback()
	{
		return mCallback;
	}

	public void setCallback(IManagerCallBack callback)
	{
		this.mCallback = callback;
	}

	/**
	 * Listener that receives the acknowledgement (or timeout) of the global search socket event.
	 **/
	private WebSocketClientEventListener webSocketClientEventListener;

	public WebSocketClientEventListener getWebSocketClientEventListener()
	{
		return webSocketClientEventListener;
	}

	public boolean isWaitingForAck()
	{
		return isWaitingForAck;
	}

	public String getSearchTerms()
	{
		return searchTerms;
	}

	/**
	 * Setter method for WebSocketClientEventListener
	 * 
	 * @param websocketEventsListener
	 *            , Listener implementation for getting search acknowledgements.
	 */
	public void setWebSocketClientEventListener(WebSocketClientEventListener websocketEventsListener)
	{
		this.webSocketClientEventListener = websocketEventsListener;
	}

	public SearchManager()
	{
		super.initialize();
		// Read once here; if it is null, executeSearchTask later throws and createQueryFieldJSON
		// cannot build its filter.
		authenticatedUser = AuthenticatedUser.currentUser();
		allUsers = UserInfo.getAllUserDetails();
		// loadGroupData catches its own failure, so construction still finishes.
		loadGroupData();
	}

	private void loadGroupData()
	{
		try
		{
			// On failure allGroups stays null; group matching then returns null, which
			// searchDataFromLocalDB skips.
			allGroups = Group.getAllGroups(App.getInstance().getApplicationContext());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created on the first call and reused, so its caches, listener and wait flag are shared by
	 * every caller.
	 */
	public static SearchManager getInstance()
	{
		if (searchManager == null)
			searchManager = new SearchManager();
		return searchManager;
	}

	/**
	 * Returns false without sending when an earlier socket search is still waiting for its ack.
	 */
	public boolean fireGlobalSearchApi(final String searchText, final Handler uiHandler)
	{
		try
		{
			if (isWaitingForAck())
			{
				return false;
			}

			searchTerms = searchText;
			JSONObject request = buildGlobalSearchApiRequest(searchText);
			// The flag and the 20000 ms (20 s) timeout are set before the event is sent, so an
			// early ack finds them.
			isWaitingForAck = true;
			// Both the flag and the timer are in place before the event goes out, so even an
			// immediate ack can clear them.
			uiHandler.postDelayed(timerRunnable, 20000);
			// The ack removes the timer through uiHandler, which works only because this same
			// handler posted it.
			fireEvent("search", request, new Ack()
			{

				@Override
				public void call(final Object... args)
				{
					// Success and error both cancel the pending timeout and clear the flag before
					// notifying, so the timeout cannot fire after a reply and the next search is
					// allowed.
					Utility.parseResponse(args[0], new ChatManager.DataListener<JSONObject>()
					{

						@Override
						public void onSuccess(JSONObject data)
						{
							uiHandler.removeCallbacks(timerRunnable);
							isWaitingForAck = false;
							if (webSocketClientEventListener != null)
								webSocketClientEventListener.onReceiveAcknowledge(null, data);

						}

						@Override
						public void onError(JSONObject error)
						{
							uiHandler.removeCallbacks(timerRunnable);
							isWaitingForAck = false;
							if (webSocketClientEventListener != null)
								webSocketClientEventListener.onReceiveAcknowledge(error, null);

						}
					});

				}
			});
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}

		return true;

	}

	private JSONObject buildGlobalSearchApiRequest(String searchText) throws JSONException
	{
		JSONObject data = buildAuthJsonObject(App.getInstance().getApplicationContext());
		data.put("searchText", searchText);
		return data;
	}

	/**
	 * Returns matching users first, then matching groups, in one untyped list; getStringFromObject
	 * turns each entry into display text. If an exception occurs, the entries added so far are
	 * still returned.
	 */
	public ArrayList<Object> searchDataFromLocalDB(String text)
	{
		ArrayList<Object> list = new ArrayList<Object>();

		try
		{

			searchTerms = text;
			// Null means the user list was never loaded, while an empty list means nothing
			// matched.
			ArrayList<UserInfo> userList = getUserListForMatchSearchText(text);
			if (userList != null)
			{
				list.addAll(userList);
			}
			ArrayList<Group> grpList = getGroupListForMatchSearchText(text);
			if (grpList != null)
			{
				list.addAll(grpList);
			}
		}
		catch (Exception e)
		{
			LogUtility.printErrorMessage(TAG + " : searchDataFromLocalDB  EXCEPTION = " + e.getMessage(), e);
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Only the name is lowercased and text is used as given, so "ann" matches "Anna" but "Ann"
	 * matches nothing. Returns null when users were never loaded; a null text makes contains
	 * throw, and the caught exception leaves the partly filled list.
	 */
	public ArrayList<UserInfo> getUserListForMatchSearchText(String text)
	{
		ArrayList<UserInfo> list = null;
		try
		{
			if (allUsers != null)
			{
				list = new ArrayList<UserInfo>();
				for (UserInfo user : allUsers)
				{
					// Entries without a name are skipped; the check reads the name field, while
					// the match calls getName().
					if (user == null || user.name == null)
						continue;
					if (user.getName().toLowerCase().contains(text))
						list.add(user);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Applies the same lowercase containment rule as the user search, to group names.
	 */
	public ArrayList<Group> getGroupListForMatchSearchText(String text)
	{
		ArrayList<Group> list = null;
		try
		{
			if (allGroups != null)
			{
				list = new ArrayList<Group>();
				for (Group group : allGroups)
				{
					if (group == null || group.name == null)
						continue;
					if (group.name.toLowerCase().contains(text))
						list.add(group);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return list;
	}

	/**
	 * Throws NullPointerException when there is no authenticated user, ignores a null request, and
	 * allows empty text only when the request searches for a selected user. The result arrives
	 * asynchronously through mCallback.
	 */
	public void executeSearchTask(Context mContext, SearchManager.SearchRequest searchRequest)
	{
		if (authenticatedUser == null)
			throw new NullPointerException("Authenticate user object is null");
		if (searchRequest == null)
			return;
		if (TextUtils.isEmpty(searchRequest.getSearchText()) && !searchRequest.isSearchForSelUser())
			throw new NullPointerException("Search value is null or empty");
		searchTerms = searchRequest.getSearchText();
		ServiceRequest request = buildSearchRequest(mContext, searchRequest);
		requestTask = new GlobalSearchTask();
		// From Honeycomb on, execute() runs tasks one after another on a shared serial executor;
		// the thread pool lets this search run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)// HONEYCOMB 3.0
		{
			// create a list of tasks to run in parallel
			requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

		}
		else
		{
			requestTask.execute(request);
		}
	}

	/**
	 * Interrupts the running task if possible and drops the reference; a task that is already
	 * cancelled stays referenced.
	 */
	public void cancelSearchTask()
	{
		if (requestTask != null && !requestTask.isCancelled())
		{
			requestTask.cancel(true);
			requestTask = null;
		}
	}

	/**
	 * Fills the given SearchRequest in place and returns that same object. The caller must already
	 * have set the tag and ids, because the body is built from them here.
	 */
	private ServiceRequest buildSearchRequest(Context context, SearchRequest searchRequest)
	{
		searchRequest.setUrl(buildURL(context));
		searchRequest.setHTTPMethod("POST");
		searchRequest.setContentType("application/json");
		searchRequest.setManagerCallback(mCallback);
		searchRequest.setAdditionalHTTPBody(buildJSONStringBodyRequest(searchRequest));
		// The session token from preferences goes in a "token" header on each HTTP search.
		searchRequest.addHTTPHeader("token".toLowerCase(), new SynomexPref(App.getInstance().getApplicationContext()).getToken());
		return searchRequest;
	}

	private String buildURL(Context context)
	{
		// Every HTTP search goes to the same _search endpoint with size=50 in the query string.
		return AppConstant.SocketFactory.ELASTIC_SEARCH_DOMAIN_URL + "/_search?size=50&pretty=true";
	}

	/**
	 * Picks a template by tag and fills its placeholders by plain text replacement. Example: tag 5
	 * with senderId "g42" and orgId "o1" filters on organizationID o1 and targetID g42; the
	 * search_string and emit_user replacements find nothing in that template.
	 */
	private String buildJSONStringBodyRequest(final SearchManager.SearchRequest searchRequest)
	{
		int searchType = searchRequest.tag;
		// A tag outside 1 to 6 keeps the auth template, and only the search text, org and
		// emit-user placeholders are filled.
		String bodyRequest = SEARCH_REQUEST_BODY_FOR_AUTH;
		switch (searchType)
		{
		case SEARCH_FOR_AUTH:
			// Tags 1, 2, 4 and 5 need senderId set, because String.replace throws
			// NullPointerException for a null replacement.
			bodyRequest = SEARCH_REQUEST_BODY_FOR_AUTH.replace("sender_Id", searchRequest.getSenderId());
			break;
		case SEARCH_FOR_USER:
			bodyRequest = SEARCH_REQUEST_BODY_FOR_USER.replace("sender_Id", searchRequest.getSenderId());
			break;
		case SEARCH_FOR_ME:
			bodyRequest = SEARCH_REQUEST_BODY_FOR_ME;
			break;
		case SEARCH_FOR_USER_FILES:
			bodyRequest = SEARCH_REQUEST_BODY_FOR_USER_FILES.replace("sender_Id", searchRequest.getSenderId());
			break;
		case SEARCH_FOR_GROUP_FILES:
			bodyRequest = SEARCH_REQUEST_BODY_FOR_GROUP_FILES.replace("target_Id", searchRequest.getSenderId());
			break;
		case SEARCH_FOR_ELASTIC:
			// Returns at once, so none of the placeholder filling below applies to the elastic
			// query.
			return DynamicQuerySearch.buildQueryToElasticSearch(searchRequest);
		}
		// Only the search text is escaped, because it is user input placed inside a quoted JSON
		// string. orgId and emitUser must be non-null for the same reason as senderId.
		bodyRequest = bodyRequest.replace("search_string", escapeJsonValue(searchRequest.getSearchText()));
		bodyRequest = bodyRequest.replace("org_Id", searchRequest.getOrgId());
		return bodyRequest.replace("emit_user", searchRequest.getEmitUser());
	}

	/**
	 * Escapes user text so it can be placed inside a JSON string literal of the query template.
	 */
	private static String escapeJsonValue(String value)
	{
		// Example: a"b becomes a\"b. JSONObject.quote returns "a\"b" with surrounding quotes, and
		// the substring drops the first and last character.
		if (value == null)
			return "";
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Builds in code a query shaped like the auth template but matching only messageText.bigram.
	 * It uses searchTerms and the authenticated user instead of a SearchRequest, so a previous
	 * search must have set searchTerms.
	 */
	public JSONObject createSearchJSONRequest() throws JSONException
	{
		JSONObject searchRequestBody = new JSONObject();
		searchRequestBody.put("min_score", 0.5);
		searchRequestBody.put("query", createQueryFieldJSON());
		searchRequestBody.put("sort", createSortFieldJSONArray());
		searchRequestBody.put("highlight", createHighlightFieldJSON());
		return searchRequestBody;
	}

	private JSONObject createQueryFieldJSON() throws JSONException
	{
		JSONObject query = new JSONObject();
		JSONObject query_params = new JSONObject();
		JSONObject query_param = new JSONObject();
		JSONObject matchField = new JSONObject();
		matchField.put("messageText.bigram", searchTerms);
		query_param.put("match", matchField);
		JSONObject filter = new JSONObject();
		JSONArray filter_params = new JSONArray();
		// Limits results to the user's organization and to messages the user either received or
		// sent.
		filter_params.put(getTermJSON("organizationID", authenticatedUser.getOrgID()));
		JSONObject orField = new JSONObject();
		JSONArray orFlieldParams = new JSONArray();
		orFlieldParams.put(getTermJSON("emitUsers", authenticatedUser.getUserId()));
		orFlieldParams.put(getTermJSON("senderUserID", authenticatedUser.getUserId()));
		orField.put("or", orFlieldParams);
		filter_params.put(orField);
		filter.put("and", filter_params);
		// Wraps query and filter in "filtered", the same outer shape the string templates use.
		query_params.put("query", query_param); // "query"
		query_params.put("filter", filter); // "filter"
		query.put("filtered", query_params);
		return query;
	}

	private JSONObject getTermJSON(String paramName, String paramValue) throws JSONException
	{
		JSONObject termFilter = new JSONObject();
		JSONObject objectParams = new JSONObject();
		objectParams.put(paramName, paramValue);
		termFilter.put("term", objectParams);
		return termFilter;
	}

	/**
	 * Sorts by score first and breaks ties by creation date, both descending; one order object is
	 * placed under both keys.
	 */
	private JSONArray createSortFieldJSONArray() throws JSONException
	{
		JSONArray sortFieldList = new JSONArray();
		JSONObject orderValue = new JSONObject();
		orderValue.put("order", "desc");
		JSONObject scoreOrderValue = new JSONObject();
		scoreOrderValue.put("_score", orderValue);
		JSONObject dateOrderValue = new JSONObject();
		dateOrderValue.put("createdDate", orderValue);
		sortFieldList.put(scoreOrderValue);
		sortFieldList.put(dateOrderValue);
		return sortFieldList;
	}

	/**
	 * An empty object under messageText asks for highlighting with default settings.
	 */
	private JSONObject createHighlightFieldJSON() throws JSONException
	{
		JSONObject highlightFieldValues = new JSONObject();
		JSONObject fieldsValueJSON = new JSONObject();
		JSONObject messageTextJSON = new JSONObject();
		fieldsValueJSON.put("messageText", messageTextJSON);
		highlightFieldValues.put("fields", fieldsValueJSON);
		return highlightFieldValues;
	}

	/**
	 * Gives the display text for a local result or an operator suggestion. Any other object must
	 * be a String, or the cast throws ClassCastException; null is returned as null.
	 */
	public static String getStringFromObject(Object object)
	{
		if (object instanceof UserInfo)
			return ((UserInfo) object).getName();
		else if (object instanceof Group)
			return ((Group) object).name;
		else if (object instanceof HasOperatorModel)
			return ((HasOperatorModel) object).getHasText();
		else if (object instanceof SearchHistory)
			return ((SearchHistory) object).getSearchText();
		else
			return (String) object;
	}

	/**
	 * Returns the text after the last occurrence of the first operator found, checked in the order
	 * from:, to:, in:, has:. Example: "hi in:team from:al" gives "al". Text with no operator comes
	 * back whole, and null gives "".
	 */
	public static String getUserNameFromSearch(CharSequence text)
	{
		String userName = "";
		if (text == null)
			return userName;

		userName = text.toString();

		if (text != null && text.toString().trim().length() > 0)
		{
			int indexOfUserNameCommand = -1;
			if (text.toString().contains("from:"))
				indexOfUserNameCommand = getLastIndex(text.toString(), "from:");
			else if (text.toString().contains("to:"))
				indexOfUserNameCommand = getLastIndex(text.toString(), "to:");

			else if (text.toString().contains("in:"))
				indexOfUserNameCommand = getLastIndex(text.toString(), "in:");

			else if (text.toString().contains("has:"))
				indexOfUserNameCommand = getLastIndex(text.toString(), "has:");

			if (indexOfUserNameCommand != -1)
				userName = text.toString().substring(indexOfUserNameCommand, text.toString().length());
		}
		return userName;
	}

	/**
	 * Returns the position just past the last occurrence of command, or -1. Example: "from:bob"
	 * with "from:" gives 0 + 5 = 5.
	 */
	public static int getLastIndex(String text, String command)
	{
		int index = text.toString().lastIndexOf(command);
		if (index != -1)
			index = index + command.length();
		return index;
	}

	/**
	 * Maps typed text to a suggestion section title; from: and to: share "Members", and text with
	 * no operator falls back to "Search History".
	 */
	public static String getOperatorFromString(String string)
	{
		String text = "Search History";
		if (string.contains("from:") || string.contains("to:"))
			text = "Members";
		else if (string.contains("in:"))
			text = "Groups";
		else if (string.contains("has:"))
			text = "Has";
		return text;
	}

	/**
	 * Returns the first operator found, in the same priority order as getUserNameFromSearch, or ""
	 * if there is none.
	 */
	public static String getOperatorText(String string)
	{
		String text = "";
		if (string.contains("from:"))
			text = "from:";
		else if (string.contains("to:"))
			text = "to:";
		else if (string.contains("in:"))
			text = "in:";
		else if (string.contains("has:"))
			text = "has:";
		return text;
	}

	// ////////////////////////////////////////Interfaces and
	// Listeners////////////////////////////

	/**
	 * WebSocketEvent Listener interface
	 */
	public static interface WebSocketClientEventListener
	{

		/**
		 * Called with (null, data) on success, (error, null) on a server error and (null, null) on
		 * timeout.
		 */
		void onReceiveAcknowledge(Object error, Object response);

	}

	@Override
	public boolean isSocketIOConnected()
	{
		return false;
	}

	/**
	 * Carries the per-search values that buildJSONStringBodyRequest substitutes; the tag given to
	 * the constructor chooses the template.
	 */
	public static class SearchRequest extends ServiceRequest
	{
		// Parameters for All ServiceCalls
		String orgId;
		String searchText;
		String emitUser;
		String senderId;
		/**
		 * When true, executeSearchTask accepts an empty search text.
		 */
		boolean isSearchForSelUser;
		Object selectedObject;
		Map<String, ArrayList<Object>> selectedObjectList;

		public SearchRequest()
		{
		}

		public Map<String, ArrayList<Object>> getSelectedObjectList()
		{
			return selectedObjectList;
		}

		public void setSelectedObjectList(Map<String, ArrayList<Object>> selectedObjectList)
		{
			this.selectedObjectList = selectedObjectList;
		}

		public Object getSelectedObject()
		{
			return selectedObject;
		}

		public void setSelectedObject(Object selectedObject)
		{
			this.selectedObject = selectedObject;
		}

		/**
		 * The empty URL passed to super is replaced in buildSearchRequest before the task runs.
		 */
		public SearchRequest(int tag)
		{
			super("", tag);
		}

		public String getOrgId()
		{
			return orgId;
		}

		public void setOrgId(String orgId)
		{
			this.orgId = orgId;
		}

		public String getEmitUser()
		{
			return emitUser;
		}

		public void setEmitUser(String emitUser)
		{
			this.emitUser = emitUser;
		}

		public String getSenderId()
		{
			return senderId;
		}

		public void setSenderId(String senderId)
		{
			this.senderId = senderId;
		}

		public String getSearchText()
		{
			return searchText;
		}

		public void setSearchText(String searchText)
		{
			this.searchText = searchText;
		}

		public boolean isSearchForSelUser()
		{
			return isSearchForSelUser;
		}

		public void setSearchForSelUser(boolean isSearchForSelUser)
		{
			this.isSearchForSelUser = isSearchForSelUser;
		}

	}

}
