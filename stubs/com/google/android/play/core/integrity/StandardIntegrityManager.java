// Stand-in for Play Integrity's StandardIntegrityManager (com.google.android.play:integrity, served
// only as an AAR). Preparing succeeds, and each request answers a stand-in token, so the sign-in
// chain after it runs.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StandardIntegrityManager {
    StandardIntegrityManager() {
    }

    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        // Never fails and ignores the project number, unlike the library.
        return Tasks.forResult(new StandardIntegrityTokenProvider());
    }

    public static class PrepareIntegrityTokenRequest {
        private PrepareIntegrityTokenRequest() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setCloudProjectNumber(long cloudProjectNumber) {
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest();
            }
        }
    }

    public static class StandardIntegrityTokenProvider {
        StandardIntegrityTokenProvider() {
        }

        public Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request) {
            // Ignores the request hash; the token is fixed, so nothing ties it to the request.
            return Tasks.forResult(new StandardIntegrityToken());
        }
    }

    public static class StandardIntegrityTokenRequest {
        private StandardIntegrityTokenRequest() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setRequestHash(String requestHash) {
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest();
            }
        }
    }

    public static class StandardIntegrityToken {
        StandardIntegrityToken() {
        }

        public String token() {
            return "stand-in-token";
        }
    }
}
