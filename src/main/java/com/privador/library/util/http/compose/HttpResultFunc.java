/*
 * RxJava mapping step that unwraps an HttpResult into its payload, or turns a failed reply into an
 * HttpErrorException with a code and message so the subscriber's error path handles it.
 */
package com.privador.library.util.http.compose;

import com.privador.library.R;
import com.privador.library.util.common.LngStringUtil;
import com.privador.library.util.http.HttpCode;
import com.privador.library.util.http.HttpErrorException;
import com.privador.library.util.http.basebean.HttpResult;

import io.reactivex.functions.Function;

public class HttpResultFunc<T> implements Function<HttpResult<T>, T> {

    @Override
    public T apply(final HttpResult<T> tCommonResult) {
        if (tCommonResult.isSuccess()) {
            if(tCommonResult.obj != null) {
                return tCommonResult.obj;
            }
            else {
                // A success with a null payload still counts as an error, because an RxJava 2 map
                // rejects a null value from its mapper.
                throw new HttpErrorException(HttpCode.State.STATE_DATA_EMPTY,
                        LngStringUtil.INSTANCE.getLngStr(R.string.no_data));
            }
        } else if(tCommonResult.isTokenValid()) {
            throw new HttpErrorException(tCommonResult.code,
                    LngStringUtil.INSTANCE.getLngStr(R.string.need_login));
        } else if(tCommonResult.isBlackList() || tCommonResult.isBanned()) {
            throw new HttpErrorException(tCommonResult.code, tCommonResult.msg);
        } else if(tCommonResult.code == HttpCode.Code.CODE_SIGN_ERROR) {
            throw new HttpErrorException(tCommonResult.code, tCommonResult.msg);
        } else if(tCommonResult.code == HttpCode.Code.CODE_NO_PREMISSION) {
            throw new HttpErrorException(tCommonResult.code, tCommonResult.msg);
        } else {
            // The fallback exception carries subCode instead of code, plus the payload. For
            // example, code 200 with a non-success subCode of 5 reaches this branch and reports 5.
            HttpErrorException error = new HttpErrorException(tCommonResult.subCode, tCommonResult.msg);
            error.setObject(tCommonResult.obj);
            error.setSubCode(tCommonResult.subCode);
            throw error;
        }

    }
}
