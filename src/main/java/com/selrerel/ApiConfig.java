package com.selrerel;

public class ApiConfig {

    /**
     * Base URLs of the code server; requests go to the first. Runs and tests reach the stand-in
     * server in stubs/server through the JVM's http.proxyHost / http.proxyPort.
     */
    public static final String[] BASE_URLS = {"http://api.code-host.example/remote"};
}
