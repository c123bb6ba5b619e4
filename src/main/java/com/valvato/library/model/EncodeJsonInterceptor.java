/*
 * OkHttp interceptor that swaps each request body that has a content type for a wrapper. When
 * OkHttp writes that wrapper out, it reads the original body into memory as UTF-8 text. If the
 * Crypto is enabled and accepts the request URL, it sends the encrypted text instead. Requests
 * without a body, or whose body has no content type, pass through unchanged. OkHttpModel installs
 * it only when its Crypto is enabled.
 */
package com.valvato.library.model;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.valvato.library.security.Crypto;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Request拦截器 - json加密
 */
public class EncodeJsonInterceptor implements Interceptor {

    private Crypto crypto;

    public EncodeJsonInterceptor(Crypto crypto) {
        this.crypto=crypto;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        final String url=request.url().toString();
        final RequestBody body = request.body();
        if (body != null) {
            final MediaType mediaType = body.contentType();
            if (mediaType != null) {
                com.c.log.Logger.verbose("EncodeJsonInterceptor>>>>>>subtype="+mediaType.type());
                RequestBody newRequestBody = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return mediaType;
                    }

                    @Override
                    public void writeTo(okio.BufferedSink sink) {
                        // Bytes reach the sink only at the end, so if reading or encrypting
                        // throws, the exception is printed and nothing is written for that
                        // attempt.
                        try {
                            okio.Buffer buffer = new okio.Buffer();
                            body.writeTo(buffer);
                            okio.ByteString bytes = buffer.readByteString();
                            String json = bytes.utf8();
                            buffer.close();

                            com.c.log.Logger.verbose("EncodeJsonInterceptor>>>>>>tUrl="+url);
                            if (crypto!=null && crypto.isEnabled()) {
                                com.c.log.Logger.verbose("EncodeJsonInterceptor>>>>>>json="+json);
                                if (crypto.shouldEncrypt(url)) {
                                    json = crypto.encrypt(json);
                                    bytes = okio.ByteString.encodeUtf8(json);
                                }
                            }
                            com.c.log.Logger.verbose("EncodeJsonInterceptor>>>>>>json="+json);
                            sink.write(bytes);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                request = request.newBuilder().method(request.method(), newRequestBody).build();
            }
        }
        return chain.proceed(request);
    }
}
