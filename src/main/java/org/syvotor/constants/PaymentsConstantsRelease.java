/*
 * Supplies the release merchant settings to the payment SDK through its Configs interface.
 * PaymentSdkTest reads each getter to initialise the SDK before every test.
 */
package org.syvotor.constants;

import com.fenlalio.mobilepaymentssdk.interfaces.Configs;

/**
 * Merchant settings of the release build. The values are placeholders: the real ones are not
 * kept in the source.
 */
public class PaymentsConstantsRelease implements Configs {

    @Override
    public String getSID() {
        return "YOUR_SID";
    }

    @Override
    public String getWalletNumber() {
        return "YOUR_WALLET_NUMBER";
    }

    @Override
    public String getCurrency() {
        // Currency code of the results: PaymentSdkTest expects "EUR" back in a completion result.
        return "EUR";
    }

    @Override
    public String getClientPrivateKey() {
        return "YOUR_CLIENT_PRIVATE_KEY";
    }

    @Override
    public String getServerPublicKey() {
        return "YOUR_SERVER_PUBLIC_KEY";
    }

    @Override
    public boolean isSandbox() {
        // Returning false selects the live environment rather than the sandbox.
        return false;
    }

    @Override
    public int getKeyIndex() {
        return 1;
    }
}
