// Stand-in for the Alibaba push SDK's CPushMessage (served by no registry; see PushServiceFactory):
// a pushed message, named only as a type here.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
}
