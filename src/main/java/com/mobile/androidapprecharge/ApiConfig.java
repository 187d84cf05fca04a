/*
 * Every request URL is built by appending a page and its query to this base, and ApiTest reassigns
 * it before each test.
 */
package com.mobile.androidapprecharge;

public class ApiConfig
{
    // The API's address; by default the API stand-in of stubs/ on this machine (system property api.baseUrl sets another)
    public static String baseUrl = System.getProperty("api.baseUrl", "http://localhost:8080/");
}
