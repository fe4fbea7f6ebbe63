/*
 * Asks the REST server, over an HTTP POST to getOrganizationDomain, for the organization behind a
 * team name. buildPayloadData puts the JSON body on the request, prepare sets the URL, content
 * type and method, and doRequest hands the request to Utility.executeRequestTask.
 */
package com.synomex.restrequest.SignUp;

import com.synomex.constant.AppConstant;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class manages requests on getting organization information from any domain
 */
public class ValidateTeamNameRequest extends ServiceRequest {

	String teamName;
	
	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
	
	public String getTeamName() {
		return teamName;
	}
	
	
	
	public ValidateTeamNameRequest(String teamName) {
		super();
		this.teamName = teamName;
	}

	public JSONObject buildPayloadData() throws JSONException {
		JSONObject data = new JSONObject();
		// Build JSON String in the following format
		// {"action":"getOrganizationDomain","OrganizationDomain":"<team name>","token":"abc"}
		data.put("action", "getOrganizationDomain");
		// A null teamName drops the OrganizationDomain key from the body, since org.json removes
		// keys put with null.
		data.put("OrganizationDomain", teamName);
		data.put("token", "abc");
		setAdditionalHTTPBody(data.toString());
		return data;
	}

	public void prepare() {
		setUrl(AppConstant.REST_URLS.BASE_URL + "/getOrganizationDomain");
		setContentType("application/json");
		setHTTPMethod("POST");
	}

	@Override
	public void doRequest() {
		Utility.executeRequestTask(this);
	}

}
