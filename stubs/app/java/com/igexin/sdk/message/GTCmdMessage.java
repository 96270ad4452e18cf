// Stand-in for the Getui push SDK, a push cloud the machines lack.
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {
}
