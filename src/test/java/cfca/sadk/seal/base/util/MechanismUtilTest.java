/*
 * Checks that MechanismUtil turns algorithm names, signature OIDs and digest OIDs into signature
 * mechanisms, and turns a mechanism back into the signature and digest OIDs used in signer info.
 */
package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import cfca.sadk.system.Mechanisms;

class MechanismUtilTest {

    @Test
    void namesAndOidsMapToTheSignatureMechanisms() {
        // The spelled-out name and the OID resolve to the same mechanism, so either form found in
        // a signature gives one result.
        assertEquals(Mechanisms.M_SM3_SM2, MechanismUtil.getMechanism("sm3 with sm2"));
        assertEquals(Mechanisms.M_SM3_SM2, MechanismUtil.getMechanism("1.2.156.10197.1.401"));
        assertEquals(Mechanisms.M_SHA256_RSA, MechanismUtil.getMechanism("sha-256"));
        // a time-stamp token's imprint OID (SHA-256) gives the RSA mechanism of that hash
        assertEquals(Mechanisms.M_SHA256_RSA, MechanismUtil.getMechanism("2.16.840.1.101.3.4.2.1"));
        assertEquals(Mechanisms.M_SHA1_RSA, MechanismUtil.getMechanism("1.3.14.3.2.26"));
        // A name with no mapping throws IllegalArgumentException instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> MechanismUtil.getMechanism("SHA3"));
    }

    @Test
    void signerInfoIdentifiers() {
        assertEquals("1.2.156.10197.1.301.1", MechanismUtil.getSignAlgId(Mechanisms.M_SM3_SM2));
        assertEquals("1.2.156.10197.1.401", MechanismUtil.getDigestId(Mechanisms.M_SM3_SM2));
        // A bare hash name resolves to an RSA mechanism, and that mechanism must give the expected
        // RSA signature OID.
        assertEquals("1.2.840.113549.1.1.12", MechanismUtil.getSignAlgId(MechanismUtil.getMechanism("SHA384")));
        assertEquals("2.16.840.1.101.3.4.2.3", MechanismUtil.getDigestId(Mechanisms.M_SHA512_RSA));
    }
}
