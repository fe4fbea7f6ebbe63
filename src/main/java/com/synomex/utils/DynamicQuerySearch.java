/*
 * Builds the Elasticsearch JSON request string for a message search from a SearchRequest's
 * selected attributes and the current user. buildQueryToElasticSearch sorts each selected object
 * into from, to, in, has or plain-text lists, then assembles a filtered query. Its "and" filter
 * always holds the organization term, and its query part matches the plain text; each private
 * helper builds one JSON fragment. The static queryType is reset at the start of each build and
 * switched to "filename" by the has helper. It then picks the field for the exists filter and for
 * highlighting, so the has helper must run before those are built.
 */
package com.synomex.utils;

import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.HasOperatorModel;
import com.synomex.model.SearchHistory;
import com.synomex.model.UserInfo;
import com.synomex.service.SearchManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class handling queries necessary to be constructed on the message text search box.
 */
public class DynamicQuerySearch {
    /**
     * Static, so the value is shared by every caller of the builder.
     */
    public static String queryType = "messageText";

    public static String buildQueryToElasticSearch(SearchManager.SearchRequest searchRequest) {
        queryType = "messageText";
        searchRequest.getSearchText();
        Map<String, ArrayList<Object>> selectedAttributes = searchRequest.getSelectedObjectList();
        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();

        JSONArray emitTermsList;
        JSONArray senderTermsList;
        JSONArray inTermsList;
        JSONArray hasTermsList;
        JSONArray fromFilterList;
        JSONArray toFilterList;
        JSONArray inFilterList;
        JSONArray hasFilterList;
        JSONArray matchInListArray;

        // Returned as null if any step below throws.
        String modifiedQuery = null;
        try {
            // Each category starts with a term on the current user's ID, so that category's
            // or-group is and-ed with it. The from, in and has categories use emitUsers, and the
            // to category uses senderUserID.
            emitTermsList = new JSONArray("[" + "{\"term\":{\"emitUsers\":" + "\"" + authenticatedUser.getUserId() + "\"}}" + "]");
            senderTermsList = new JSONArray("[" + "{\"term\":{\"senderUserID\":" + "\"" + authenticatedUser.getUserId() + "\"}}" + "]");
            inTermsList = new JSONArray("[" + "{\"term\":{\"emitUsers\":" + "\"" + authenticatedUser.getUserId() + "\"}}" + "]");
            hasTermsList = new JSONArray("[" + "{\"term\":{\"emitUsers\":" + "\"" + authenticatedUser.getUserId() + "\"}}" + "]");
            fromFilterList = new JSONArray();
            toFilterList = new JSONArray();
            inFilterList = new JSONArray();
            hasFilterList = new JSONArray();
            matchInListArray = new JSONArray();
            if (selectedAttributes != null && !selectedAttributes.isEmpty()) {
                String userID;
                // Keys are matched by lowercase substring, checked in the order from, to, in, has.
                // For example, a key "From: Alice" goes to the from list, and an ID-bearing object
                // under a key that matches none is dropped.
                for (Map.Entry<String, ArrayList<Object>> entry : selectedAttributes.entrySet()) {
                    for (Object obj : entry.getValue()) {
                        userID = getUserIDFromObj(obj);
                        if (userID != null) {
                            if (entry.getKey().toLowerCase().contains("from:")) {
                                fromFilterList.put(createFromQueryJSONObj(userID));
                            } else if (entry.getKey().toLowerCase().contains("to:")) {
                                toFilterList.put(createToQueryJSONAObj(userID));
                            } else if (entry.getKey().toLowerCase().contains("in:")) {
                                inFilterList.put(createInQueryJSONObj(userID));
                            } else if (entry.getKey().toLowerCase().contains("has:")) {
                                hasFilterList.put(createHasQueryJSONAObj(userID));
                            }
                        } else {
                            // Objects without an ID become match clauses on message text, but only
                            // if they are history entries or strings; anything else is skipped.
                            if (obj instanceof SearchHistory || obj instanceof String) {
                                userID = SearchManager.getStringFromObject(obj);
                                matchInListArray.put(getMatchPlainText(userID));
                            }
                        }
                    }
                }
            }
            JSONArray filterArray = new JSONArray();

            // A single plain-text term with no attribute filters needs only the organization
            // filter. Any other mix also requires the queryType field to exist, and that field is
            // "filename" if the loop above saw a has:filename attribute.
            if (matchInListArray.length() == 1 && (fromFilterList.length() <= 0 && toFilterList.length() <= 0 && inFilterList.length() <= 0 && hasFilterList.length() <= 0)) {
                filterArray.put(getTermOrgIdJsonObj());

            } else {
                filterArray.put(getExistsJsonObjByType(queryType));
                filterArray.put(getTermOrgIdJsonObj());

            }
            // Records whether any attribute filter was added, which decides below how plain text
            // is combined.
            boolean termsAvailable = false;
            if (fromFilterList.length() > 0) {
                // For one from user u1 this adds
                // {"and":[{"term":{"emitUsers":me}},{"or":[{"term":{"senderUserID":"u1"}}]}]} to
                // the filter list.
                emitTermsList.put(createJsonObject("or", fromFilterList));
                filterArray.put(createJsonObject("and", emitTermsList));
                termsAvailable = true;
            }
            if (toFilterList.length() > 0) {
                senderTermsList.put(createJsonObject("or", toFilterList));
                filterArray.put(createJsonObject("and", senderTermsList));
                termsAvailable = true;
            }
            if (inFilterList.length() > 0) {
                inTermsList.put(createJsonObject("or", inFilterList));
                filterArray.put(createJsonObject("and", inTermsList));
                termsAvailable = true;
            }
            if (hasFilterList.length() > 0) {
                hasTermsList.put(createJsonObject("or", hasFilterList));
                filterArray.put(createJsonObject("and", hasTermsList));
                termsAvailable = true;
            }
            JSONObject filterJSONObject = getFilterJsonObj(filterArray);
            if (matchInListArray.length() > 0) {
                // With one text term and no attribute filters, the match is used directly, and
                // results are limited to messages where the user is the sender or appears in
                // emitUsers. fromFilterList is empty here, so the or-clause holds just those two
                // terms. filterArray is already inside filterJSONObject, and org.json keeps the
                // array itself, so appending to it still changes the filter.
                if(matchInListArray.length() == 1 && !termsAvailable){
                    filterJSONObject.put("query", matchInListArray.getJSONObject(0));
                    fromFilterList.put(createFromQueryJSONObj(authenticatedUser.getUserId()));
                    fromFilterList.put(new JSONObject("{\"term\":{\"emitUsers\":" + "\"" + authenticatedUser.getUserId() + "\"}}"));
                    filterArray.put(createJsonObject("or", fromFilterList));

                } else{
                    // Several text terms are combined as bool should, so a message must match at
                    // least one.
                    filterJSONObject.put("query", getPlainTextSearchQueryForMultiple(matchInListArray));
                }
            }

            // A fixed envelope drops scores below 0.5, returns 50 hits ordered by score and then
            // newest createdDate, and highlights queryType's bigram subfield; the filtered query
            // becomes its query.
            JSONObject queryObj = new JSONObject(getMainQueryConstant(queryType));
            queryObj.put("query", createJsonObject("filtered", filterJSONObject));
            modifiedQuery = queryObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modifiedQuery;
    }

    private static JSONObject getTermOrgIdJsonObj() throws JSONException {
        return new JSONObject("{\"term\":{\"organizationID\":" + "\"" + AuthenticatedUser.currentUser().getOrgID() + "\"}}");
    }

    private static JSONObject getExistsJsonObjByType(String type) throws JSONException {
        return new JSONObject("{\"exists\":{\"field\":" + "\"" + type + "\"}}");
    }

    /**
     * obj must already be the JSON text of one element; it is placed before the organization term
     * and both are parsed as one array.
     */
    private static JSONArray createMessageFilterJsonArr(String obj) throws JSONException{
        String filterJsonString = "{\"term\":{\"organizationID\":" + "\"" + AuthenticatedUser.currentUser().getOrgID() + "\"}}";
        String returnedString = obj + "," + filterJsonString;
        return new JSONArray("[" +returnedString+ "]");
    }

    private static JSONArray createMessageFilterJsonArr() throws JSONException{
        String filterJsonString = "{\"term\":{\"organizationID\":" + "\"" + AuthenticatedUser.currentUser().getOrgID() + "\"}}";
        return new JSONArray("[" +filterJsonString+ "]");
    }

    /**
     * Wraps a value under a single key, e.g. ("or", [a,b]) gives {"or":[a,b]}.
     */
    private static JSONObject createJsonObject(String type, Object object) throws JSONException{
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(type, object);
        return jsonObj;
    }

    /**
     * In filters match on targetID, the same as to filters.
     */
    private static JSONObject createInQueryJSONObj(String userID) throws JSONException {
        return createToQueryJSONAObj(userID);
    }

    private static JSONObject createFromQueryJSONObj(String userID) throws JSONException {
        return new JSONObject("{\"term\":{\"senderUserID\":" + "\"" + userID + "\"}}");
    }

    private static JSONObject createToQueryJSONAObj(String userID) throws JSONException {
        return new JSONObject("{\"term\":{\"targetID\":" + "\"" + userID + "\"}}");
    }

    /**
     * The value "filename" switches queryType and requires the filename field to exist; any other
     * value is placed unquoted as the contentType term.
     */
    private static JSONObject createHasQueryJSONAObj(String userID) throws JSONException {
        if (userID.equals("filename")) {
            queryType = "filename";
            return new JSONObject("{\"exists\":{\"field\":" + "\"" + userID + "\"}}");
        }
        return new JSONObject("{\"term\":{\"contentType\":" + userID + "}}");
    }

    private static JSONObject getPlainTextSearchQueryForMultiple(JSONArray list) throws JSONException{
        JSONObject resultObj = new JSONObject();
        JSONObject boolObj = new JSONObject();
        JSONArray filterList = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            filterList.put(list.get(i));
        }
        boolObj.put("should",filterList);
        resultObj.put("bool",boolObj);
        return resultObj;
    }

    private static String getMainQueryConstant(String type) {
        return "{"
                   + "\"min_score\": 0.5,"
                   + "\"size\": 50,"
                   + "\"sort\": ["
                       + "{\"_score\": {\"order\": \"desc\"}},"
                       + "{\"createdDate\": {\"order\": \"desc\"}}"
                   + "],"
                   + "\"highlight\": {"
                       + "\"fields\": {\n" + "\"" + type + ".bigram\": {}}"
                   + "}"
               + "}";
    }

    /**
     * Produces {"filter":{"and":filterList}}, which becomes the body of the filtered query.
     */
    private static JSONObject getFilterJsonObj(JSONArray filterList) throws JSONException{
        JSONObject filterObj = new JSONObject();
        filterObj.put("filter",createJsonObject("and",filterList));
        return filterObj;
    }

    // The search text is set as a value so that quotes and other JSON characters are escaped.
    private static JSONObject getMatchPlainText(String matchText) throws JSONException{
        return new JSONObject().put("match", new JSONObject().put("messageText.bigram", String.valueOf(matchText)));
    }

    /**
     * Gives the ID used in term filters: the user ID, the group ID, or the content type as text.
     * It returns null for anything else, including null, and the builder then may treat the object
     * as plain text.
     */
    public static String getUserIDFromObj(Object searchObj) {
        if (searchObj == null) {
            return null;
        }
        if (searchObj instanceof UserInfo) {
            return ((UserInfo) searchObj).getUserId();
        } else if (searchObj instanceof Group) {
            return ((Group) searchObj).groupId;
        } else if (searchObj instanceof HasOperatorModel) {
            return String.valueOf(((HasOperatorModel) searchObj).getContentType());
        }
        return null;
    }

}
