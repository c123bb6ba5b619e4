/*
 * Declares no fields or action, so it sends only app and version.
 */
package com.valvato.app.rosegal.bean.plain;

import com.valvato.app.rosegal.bean.request.ApiRequest;

public class PlainRequestA extends ApiRequest {
}
