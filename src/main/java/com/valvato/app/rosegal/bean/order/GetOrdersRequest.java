/*
 * Builds the get_orders request; unset size and start are sent in m_param as 0.
 */
package com.valvato.app.rosegal.bean.order;

import com.valvato.app.rosegal.bean.request.ApiRequest;

public class GetOrdersRequest extends ApiRequest {

    // Field names are sent as keys of "m_param" (see ApiRequest#toString)
    private int size;

    private int start;

    /**
     * Left null until setUserId runs; JSONObject.put drops a null value, so m_param then has no
     * user_id.
     */
    private String user_id;

    public GetOrdersRequest() {
        super("get_orders");
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
