/*
 * Makes a raw PKCS#1 signature with a local private key for iText's external-signature interface,
 * taking mechanism, key and session from the config. The hash and encryption algorithm names come
 * from the mechanism. sign() opens a software session lazily when none was configured.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.com.itextpdf.signatures.IExternalSignature;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import org.bouncycastle.crypto.Digest;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.util.Base64;
import cfca.sadk.util.Signature;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public class CFCAP1Signer implements IExternalSignature {

    private static Logger businessLog = LoggerFactory.getLogger(CFCAP1Signer.class);

    private PrivateKey privatekey = null;

    private Session session = null;
    private Mechanism mechanism = null;

    public CFCAP1Signer(SignInfoConfig signatureConfig) {
        this.mechanism = signatureConfig.getSignAlg();
        this.privatekey = signatureConfig.getPrivateKey();
        this.session = signatureConfig.getSession();
    }

    @Override
    public String getHashAlgorithm() {
        // The name comes from the digest engine that the mechanism maps to.
        Digest engine = Mechanisms.getDigest(mechanism);
        return engine.getAlgorithmName();
    }

    /**
     * Gets the encryption algorithm used
     *
     * @return the name of the algorithm. Example: "RSA"
     */
    @Override
    public String getEncryptionAlgorithm() {
        // SM2 types are tested first; ECDSA mechanisms then give ECC, and anything else falls back
        // to RSA.
        if (Mechanisms.isSM2Type(mechanism)) {
            return "SM2";
        } else if (Mechanisms.isECDSA(mechanism)) {
            return "ECC";
        } else {
            return "RSA";
        }
    }

    /**
     * Signs the message using the private key
     *
     * @param message the message to sign
     * @return the signature
     */
    @Override
    public byte[] sign(byte[] message) throws GeneralSecurityException {
        Signature sig = new Signature();
        byte[] p1SignedData = null;

        try {
            // With no configured session, the JSOFT_LIB device is initialized and its session is
            // kept in the field for later calls.
            if (session == null) {
                String deviceName = "JSOFT_LIB";
                JCrypto.getInstance().initialize(deviceName, null);
                session = JCrypto.getInstance().openSession(deviceName);
            }

            p1SignedData = sig.p1SignMessage(mechanism.getMechanismType(), message, privatekey, session);
            // p1SignMessage returns Base64 text, which is decoded here into the raw signature
            // bytes.
            return Base64.decode(p1SignedData);
        } catch (PKIException e) {
            businessLog.error("sign failed:", e);
            throw new GeneralSecurityException("CFCAP1Signer sign failed:", e);
        }
    }
}
