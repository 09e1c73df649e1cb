// Stand-in for AndroidX Credential Manager (androidx.credentials, served only as an AAR). No
// account is on the device: a credential request reports GetCredentialException, and clearing the
// credential state succeeds. Callbacks run on the executor given, as in the library.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

public class CredentialManager {
    private CredentialManager() {
    }

    /**
     * The context is ignored in this stub, while the library's create returns a manager bound to
     * that context.
     */
    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // The cancellation signal is ignored, so cancelling has no effect in this stub, whereas
        // the library stops a request that is cancelled.
        executor.execute(() -> callback.onError(new GetCredentialException("No credentials available")));
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // The request and the signal are ignored. The library passes the clear to the device's
        // credential providers and can report a ClearCredentialException.
        executor.execute(() -> callback.onResult(null));
    }
}
