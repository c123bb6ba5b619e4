package com.valvato.app.rosegal.bean.request.plain;

import com.valvato.app.rosegal.bean.request.product.ProductsRequest;

/**
 * A goods list request whose m_action and m_param the caller adds by hand. Declares no fields,
 * so toString adds no m_param of its own.
 */
public class PlainRequest extends ProductsRequest {
}
