/*
 * Variant of the result mapper that passes the whole HttpResult through whenever code signals
 * success, leaving subCode for the caller to inspect, and throws HttpErrorException for the other
 * codes.
 */
package com.privador.library.util.http.compose;

import com.privador.library.R;
import com.privador.library.util.common.LngStringUtil;
import com.privador.library.util.http.HttpCode;
import com.privador.library.util.http.HttpErrorException;
import com.privador.library.util.http.basebean.HttpResult;

import io.reactivex.functions.Function;

public class HttpSubcodeResultFunc<T> implements Function<HttpResult<T>, HttpResult<T>> {

    @Override
    public HttpResult<T> apply(final HttpResult<T> tCommonResult) {
        if (tCommonResult.isGlobalSuccess()) {
            return tCommonResult;
        } else if(tCommonResult.isTokenValid()) {
            throw new HttpErrorException(tCommonResult.code,
                    LngStringUtil.INSTANCE.getLngStr(R.string.need_login));
        } else if(tCommonResult.isBlackList() || tCommonResult.isBanned()) {
            throw new HttpErrorException(tCommonResult.code, tCommonResult.msg);
        } else if(tCommonResult.code == HttpCode.Code.CODE_NO_PREMISSION) {
            throw new HttpErrorException(tCommonResult.code, tCommonResult.msg);
        } else {
            // Unlike HttpResultFunc, sign errors have no branch of their own and land here, so the
            // exception carries subCode rather than code.
            throw new HttpErrorException(tCommonResult.subCode, tCommonResult.msg);
        }

    }
}
