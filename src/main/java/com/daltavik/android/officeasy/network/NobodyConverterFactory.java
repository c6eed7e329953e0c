/*
 * It must be added to Retrofit before the Gson converter, because Retrofit asks the factories in
 * order and uses the first converter that is not null.
 */
package com.daltavik.android.officeasy.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 只处理返回类型为NoBodyEntity的请求：不解析body（可能为空），直接给出一个NoBodyEntity；
 * 其他类型返回null，交给后面的Gson转换器。
 */
public class NobodyConverterFactory extends Converter.Factory {

    public static NobodyConverterFactory create() {
        return new NobodyConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The check is on exact class identity, so only a declared NoBodyEntity return type is
        // handled here.
        if (type != NoBodyEntity.class) {
            return null;
        }
        return new Converter<ResponseBody, NoBodyEntity>() {
            @Override
            public NoBodyEntity convert(ResponseBody value) throws IOException {
                // The body is closed unread so the underlying connection is released.
                value.close();
                return new NoBodyEntity();
            }
        };
    }
}
