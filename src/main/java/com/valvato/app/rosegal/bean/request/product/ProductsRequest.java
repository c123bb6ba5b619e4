package com.valvato.app.rosegal.bean.request.product;

import com.valvato.app.rosegal.bean.request.ApiRequest;

/**
 * A goods list request; its answer is parsed as a ProductsResponse.
 */
public class ProductsRequest extends ApiRequest {
}
