package com.selvoro.globovendassdk;

/**
 * Status code and body text of a backend response. The body is "" when the response has none.
 */
class GloboResponse {

    private final int code;
    private final String body;

    GloboResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    int getCode() {
        return code;
    }

    String getBody() {
        return body;
    }
}
