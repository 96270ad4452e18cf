// Stand-in for the Getui push SDK, a push cloud the machines lack.
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String message);
}
