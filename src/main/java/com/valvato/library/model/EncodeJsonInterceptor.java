package com.valvato.library.model;

import a.s;
import a.t;
import a.x;
import a.y;
import a.z;

import com.valvato.library.security.Crypto;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Request拦截器 - json加密
 */
public class EncodeJsonInterceptor implements s {

    /**
     * May be null, in which case bodies are passed on as plain text.
     */
    private Crypto crypto;

    public EncodeJsonInterceptor(Crypto crypto) {
        this.crypto=crypto;
    }

    @Override
    public z a(s.a_2 chain) throws IOException {
        x request = chain.a();
        final String url=request.a().toString();
        final y body = request.d();
        // Requests with no body, or a body with no media type, go on unchanged.
        if (body != null) {
            final t mediaType = body.a();
            if (mediaType != null) {
                com.c.log.Logger.verbose("EncodeJsonInterceptor>>>>>>subtype="+mediaType.a());
                // The wrapper keeps the original media type but writes the possibly encrypted
                // text.
                y newRequestBody = new y() {
                    @Override
                    public t a() {
                        return mediaType;
                    }

                    @Override
                    public void a(b.d sink) {
                        // The original body is copied into a buffer here, each time the new body
                        // is written.
                        try {
                            b.c buffer = new b.c();
                            body.a(buffer);
                            String json = buffer.o();
                            buffer.close();

                            com.c.log.Logger.verbose("EncodeJsonInterceptor>>>>>>tUrl="+url);
                            // Checked again on every write, even though the interceptor is only
                            // added when enabled.
                            if (crypto!=null && crypto.isEnabled()) {
                                com.c.log.Logger.verbose("EncodeJsonInterceptor>>>>>>json="+json);
                                if (crypto.shouldEncrypt(url)) {
                                    json = crypto.encrypt(json);
                                }
                            }
                            com.c.log.Logger.verbose("EncodeJsonInterceptor>>>>>>json="+json);
                            sink.b(json, Charset.forName("UTF-8"));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                request = request.e().a(newRequestBody).a();
            }
        }
        return chain.a(request);
    }
}
