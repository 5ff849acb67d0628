// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

/** Read receipts are not sent by this stand-in; the type exists for the listener signature. */
public class V2TIMMessageReceipt {
}
