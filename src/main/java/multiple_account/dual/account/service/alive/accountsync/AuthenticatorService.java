package multiple_account.dual.account.service.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * <p/>
 * 账户鉴权 Service：用来绑定 StubAccountAuthenticator
 **/
public class AuthenticatorService extends Service {
    // Instance field that stores the authenticator object
    private StubAccountAuthenticator authenticator;
     /**
      * The system binds to this service to reach the authenticator. It is created once per service
      * instance, before onBind can run.
      */
     @Override
    public void onCreate() {
        // Create a new authenticator object
        authenticator = new StubAccountAuthenticator(this);
    }
    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.

     */
    @Override
    public IBinder onBind(Intent intent) {
        // Not null, because onCreate always runs before onBind.
        return authenticator.getIBinder();
    }
}
