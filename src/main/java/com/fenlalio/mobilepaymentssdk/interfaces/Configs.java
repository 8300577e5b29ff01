/*
 * Implementations supply the account ids, the currency, the client's private key and the server's
 * public key, the sandbox switch and a key index, each through a plain getter.
 */
package com.fenlalio.mobilepaymentssdk.interfaces;

/**
 * The merchant settings PaymentSdkHelper hands to the payment SDK before each card is added.
 */
public interface Configs {

    String getSID();

    String getWalletNumber();

    String getCurrency();

    String getClientPrivateKey();

    String getServerPublicKey();

    boolean isSandbox();

    int getKeyIndex();
}
