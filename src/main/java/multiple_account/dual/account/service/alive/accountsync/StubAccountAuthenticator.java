package multiple_account.dual.account.service.alive.accountsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * <p/>
 * 实现 AbstractAccountAuthenticator：用来创建同步 Account
 **/
public final class StubAccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Backs the daemon account type. Every operation either returns null or throws, because the
     * account exists only so that sync can run.
     */
    public StubAccountAuthenticator(Context context) {
        super(context);
    }

    /*
     * The user can't add accounts, so if this method gets called, I return null.
     */
    @Override
    public final Bundle addAccount(
            AccountAuthenticatorResponse response,
            String accountType,
            String authTokenType,
            String[] requiredFeatures,
            Bundle options) {
        // Users can't add this account here. DaemonScheduler creates it directly with
        // addAccountExplicitly instead.
        return null;
    }

    /*
     * If this method gets called the user tried to edit an account.
     * Since it doesn't have any user settings we can't let them try
     */
    @Override
    public final Bundle editProperties(
            AccountAuthenticatorResponse response, String accountType) {
        // Callers reaching editProperties, getAuthToken, getAuthTokenLabel, updateCredentials or
        // hasFeatures through AccountManager get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /*
     * getAuthToken requires authorization, which we don't have, so this throws an exception
     */
    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }
    // Nor do we support authtoken labels so this throws an exception
    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        // this is not implemented
        throw new UnsupportedOperationException();
    }
    // Non-editable properties can't be modifed so this throws an exception
    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response,
                                          Account account, String authTokenType, Bundle options) {
        // this is not implemented
        throw new UnsupportedOperationException();
    }
    // Checking features for this app can't be done, so this throws an exception
    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response,
                                    Account account, String[] features) {
        // this is not implemented
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null like addAccount, unlike the operations above, which throw.
     */
    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }
}
