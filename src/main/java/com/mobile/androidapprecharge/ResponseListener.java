/*
 * Receives the result of a RequestTask; exactly one of the two methods is called, on the main
 * thread.
 */
package com.mobile.androidapprecharge;

public interface ResponseListener
{
    void onResponse(String body);

    void onFailure();
}
