// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

/** Offline push is not carried; the type exists for the sendMessage signature. */
public class V2TIMOfflinePushInfo {
}
