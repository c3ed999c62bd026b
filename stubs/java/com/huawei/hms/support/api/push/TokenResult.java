// Stand-in for Huawei HMS's TokenResult (not served here): holds the push token.
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final TokenResp tokenRes;

    public TokenResult(String token) {
        tokenRes = new TokenResp(token);
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }

    public static class TokenResp {
        private final String token;

        TokenResp(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
