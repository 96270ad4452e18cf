/*
 * Subclass of the SDK's PushService with no added behaviour.
 */
package com.dorlatro.plan.getui;

import com.igexin.sdk.PushService;

public class MQPushService extends PushService  {

}
