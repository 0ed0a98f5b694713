package com.talvarel.nb_sraddha_tv.interfaces;

/**
 * An interface that enables to send response message from the network manager.
 */
public interface OnNetworkResponder<T,X> {

    /**
     * A method that will indicate the successful data retrieval.
     *
     * @param success Success message.
     */
    void onSuccessResponse(T success);

    /**
     * A method that will indicate the failure to retrieve data.
     *
     * @param error Error message.
     */
    void onErrorResponse(X error);
}
