/*
 * Currency and PAN format are checked through MyPos.answer, and the card type is resolved only
 * afterwards on the main thread. So an unknown first digit gives ERROR_DECLINED, not
 * ERROR_INVALID_DATA. For example, 4111111111111111 has 1 as its sixth digit, so it is answered as
 * Visa without 3-D Secure.
 */
package com.fenlalio.mobilepaymentssdk;

/**
 * Stand-in for the card-payment SDK's BIN lookup: tells the card type of a PAN and whether it needs
 * 3-D Secure. Declines (onError) unless MyPos.setApproving(true). When approving, the answer comes
 * from the PAN and the settings given to MyPos.init: mid and billing descriptor are the SID, the
 * wallet id the wallet number, the BIN the first six digits, the card type the first digit
 * (see cardTypeOf) and 3-D Secure is required when the sixth digit is even.
 */
public class IPCTdsBin {

    public interface OnCommandCompleteListener {
        void onCommandComplete(String mid, String bin, String billingDescriptor, String walletId,
                               String cardType, boolean is3DSEnabled);

        void onError(int error);
    }

    private String currency;
    private String cardPan;
    private OnCommandCompleteListener listener;

    public void setmCurrency(String currency) {
        this.currency = currency;
    }

    public void setCardPan(String cardPan) {
        this.cardPan = cardPan;
    }

    public void setOnCommandCompleteListener(OnCommandCompleteListener listener) {
        this.listener = listener;
    }

    public void sendRequest() {
        final OnCommandCompleteListener answer = listener;
        if (answer == null) {
            return;
        }
        final MyPos sdk = MyPos.getInstance();
        final String pan = cardPan;
        MyPos.answer(!MyPos.isEmpty(currency) && isPan(pan), answer::onError, () -> {
            String cardType = cardTypeOf(pan);
            // A card of no known type is declined as well.
            if (cardType == null) {
                answer.onError(MyPos.ERROR_DECLINED);
            } else {
                answer.onCommandComplete(sdk.getSid(), pan.substring(0, 6), sdk.getSid(),
                        sdk.getWalletNumber(), cardType, (pan.charAt(5) - '0') % 2 == 0);
            }
        });
    }

    /** 12 to 19 digits. */
    static boolean isPan(String pan) {
        return pan != null && pan.matches("\\d{12,19}");
    }

    /**
     * The SDK card type by the first PAN digit: "1" Mastercard (2, 5), "2" Maestro (6), "3" Visa (4),
     * "4" American Express (3); null for any other.
     */
    static String cardTypeOf(String pan) {
        switch (pan.charAt(0)) {
            case '2':
            case '5':
                return "1";
            case '6':
                return "2";
            case '4':
                return "3";
            case '3':
                return "4";
            default:
                return null;
        }
    }
}
