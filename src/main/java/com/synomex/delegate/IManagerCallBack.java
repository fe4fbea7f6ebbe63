package com.synomex.delegate;

import com.synomex.restrequest.ServiceResponse;

/**
 * Receives the result of a ServiceRequest run by one of the HTTP tasks.
 */
public interface IManagerCallBack {
    void onSuccess(ServiceResponse response);

    void onFailure(ServiceResponse response);
}
