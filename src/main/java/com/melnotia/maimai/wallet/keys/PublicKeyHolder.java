/*
 * Holds one fixed key string, assembled at class load from concatenated literals, and hands it out
 * unchanged through a static getter; there is no other state and no instance is needed.
 */
package com.melnotia.maimai.wallet.keys;

public class PublicKeyHolder {

    private static final String publicKey =
            "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAk/6I9u9kT79ku+Y+NTIK/8WR"
                    + "RNYbP/sjC/jnz/GjV2hUMBHciFzGvxUTSVrkJgzCpcbbo89cLQO02/L+CtAMZ2aP5wjH"
                    + "xky2q//8mM8zAyJU6R0hw2X31X+vYDGYoNUFieBYIh3oOpIw5dyUvPIVFIXZD/18K9DL"
                    + "VGGgZ3yJtV0ycI5vB7OWVNCgHSy74QhqxGUAe5YLyarsYH9JVyhJsSmCm0EmPxsS0B6T"
                    + "qzOz8iC6yubdTdovTfiujSqEbYPubgyaoO1NmZmSxvUg2hcVsCxRtuN7o4S3xT6lqgsL"
                    + "RgSSQAupc8cxoyqjtP+kwmDOXMOgZPUz79p5segC2VejIMNhmJfxtMSeZjCmuX85CXh8"
                    + "h7xB0ePshGEVjmIgIJZlwxfD5dpKYv9ETyHsQ/Aj52ByKqUXEAjslp2wBA1tRDAYJ9za"
                    + "StHJvcSlFDCLCahu4xeME/y98pCYTL6aZ+kgyd53N6fxe7U+nskV2Rl3BIRdc4lnzGtr"
                    + "udZLxG/b3Ly9AgMBAAE=";

    /**
     * Returns the same String instance on every call.
     */
    public static String getPublicKey() {
        return publicKey;
    }
}
