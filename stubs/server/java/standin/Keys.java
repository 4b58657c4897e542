// Stand-in server: the RSA private key matching the public key the app ships (assets/rsa_public_key.der).
// Made for the stand-in alone; it guards nothing but the test sessions.
package standin;

final class Keys {
    static final String PRIVATE_PKCS8 =
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMAJWpR0WESIn6e0ZvJA/6rB5ShX\n" +
            "a8oJ+0GKVs913lXr4vCtPwMZguzcoq/3ht0N1CtNzcJaTV/JW48dxrwm4/q0MpMKRFDJBuWmYNUw\n" +
            "wdipqjhB1coRhk5lLzmmNLdD6SHCSgj7nFYyfnyYydScf1IsQe9CqGG7wu6LQvflEhnvAgMBAAEC\n" +
            "gYBT4yIm7IXsdjQsCcHYvG0S1j14+GtVKDQSRtCyMp6LsQ4DLeLzQy8ushj9Pmcy5EoVGpkx98mJ\n" +
            "+MdextacNW7rwPnBeaRHuEhG4qWMyHr0G+BkmLkngTk1Pth6McpWw2elTXj0UdLWS/heTI27+o0v\n" +
            "kvC9hPFHrMDoiitXdIMHpQJBANXeXoGOWmUd0+wvin6UGVdDkbFqFxAA7O/xMU+RjU/3Hf4+14oy\n" +
            "c8KtRfufAATiApx/dPIo+vnDiy/mcOGQWsUCQQDl3ffd9DNze7JLA/lBVfNN1gQqOSW1NPgDBbuF\n" +
            "57tRj7mwJSm4EGUecTsBVjsWxS2dty4Eu5OTU+3Oq96wLf0jAkBhkSK4JAMlIihuFXovKM0uvEqZ\n" +
            "D3cZ+/IbvILsc9Bt7KSoOm8GQuIArB/DHNRbZegfER5+4ycsDoNPBOf2X26pAkAYOAfamdUl8L17\n" +
            "S+LiMGUfKVJtBHJlojwTTXJRjHXfBQ6icXfwzcFpsLJv1J8LKiFBQcCWfRDyb+BZayBeXaoTAkEA\n" +
            "k7yRB86TBeGLL+q2vcyBT2g+gHCIxxqVVbo43zoCEVD0xc5Wkk/CGjw3xITX2Z1pVI3F2JIA82BN\n" +
            "Roxkks8iLA==\n";

    private Keys() {
    }
}
