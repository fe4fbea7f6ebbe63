package com.synomex.restrequest;

/**
 * The request that sends the people picked from the address book to "sendInvitationV2"; a plain
 * JSON POST, run like any ServiceRequest.
 */
public class InvitePeopleRequest extends ServiceRequest {
}
