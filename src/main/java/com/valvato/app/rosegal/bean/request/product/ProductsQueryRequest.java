package com.valvato.app.rosegal.bean.request.product;

import com.valvato.app.rosegal.bean.request.ApiRequest;

/**
 * A goods query request; its answer is parsed as a ProductsResponse.
 */
public class ProductsQueryRequest extends ApiRequest {
}
