/*
 * Converts between digest or signature algorithm identifiers and Mechanism objects. SM3 and SM2
 * are handled directly, using the sm3 and sm2Encryption OIDs and the shared M_SM3_SM2 mechanism.
 * Other algorithms go through lookups in Mechanisms. getMechanism(String) also accepts short names
 * in place of dotted OIDs.
 */
package cfca.sadk.seal.base.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import cfca.sadk.system.Mechanisms;

public class MechanismUtil {

	/**
	 * SHA-384 with RSA is built here by name, while the other RSA choices in getMechanism(String)
	 * come from Mechanisms.
	 */
	private static final Mechanism M_SHA384_RSA = new Mechanism(
			"sha384WithRSAEncryption");

	private static final String SHA1 = "SHA1";
	private static final String SHA256 = "SHA256";
	private static final String SHA384 = "SHA384";
	private static final String SHA512 = "SHA512";
	
	public static Mechanism getMechanism(DERPrintableString digestOID) {
		Mechanism digestAlg = null;

		// Compares the string form with the sm3 OID; any other value is parsed as an OID from
		// getString.
		if (digestOID.toString().equals(PKCSObjectIdentifiers.sm3.getId())) {
			digestAlg = Mechanisms.M_SM3_SM2;
		} else {

			ASN1ObjectIdentifier asn1ObjectIdentifier = new ASN1ObjectIdentifier(digestOID.getString());
			digestAlg = new Mechanism(
					Mechanisms.getDigestAlgorithmName(asn1ObjectIdentifier));
		}

		return digestAlg;
	}

	public static String getDigestId(Mechanism signAlg) {
		String oid = null;

		// For SM3 with SM2 the digest OID is sm3; any other mechanism takes its digest algorithm
		// identifier from Mechanisms.
		if (signAlg.equals(Mechanisms.M_SM3_SM2)) {
			oid = PKCSObjectIdentifiers.sm3.getId();
		} else {
			oid = Mechanisms.getDigestAlgIdentifier(signAlg).getAlgorithm()
					.getId();
		}

		return oid;
	}

	public static String getSignAlgId(Mechanism signAlg) {
		String oid = null;

		// The SM3/SM2 pair reports sm2Encryption as its signature OID.
		if (signAlg.equals(Mechanisms.M_SM3_SM2)) {
			oid = PKCSObjectIdentifiers.sm2Encryption.getId();
		} else {
			oid = Mechanism.getAlgorithmIdentifier(signAlg.getMechanismType())
					.getAlgorithm().getId();
		}

		return oid;
	}

	public static Mechanism getSignMechanism(ASN1ObjectIdentifier signAlg) {
		Mechanism mechanism = null;
		// The sm2Encryption OID maps to the SM3/SM2 mechanism; any other OID gets its name from
		// getDigestAlgorithmName.
		if (signAlg.equals(PKCSObjectIdentifiers.sm2Encryption)) {
			mechanism = Mechanisms.M_SM3_SM2;
		} else {
			mechanism = new Mechanism(
					Mechanisms.getDigestAlgorithmName(signAlg));
		}
		return mechanism;
	}

	public static Mechanism getMechanism(String digestOID) {
		Mechanism digestAlg = null;

		// A dot marks a dotted OID; any other value is read as an algorithm name.
		if (digestOID.contains(".")) {

			if (digestOID.equals(PKCSObjectIdentifiers.sm3.getId())) {
				digestAlg = Mechanisms.M_SM3_SM2;
			} else {
				digestAlg = new Mechanism(Mechanisms
						.getDigestAlgorithmName(new ASN1ObjectIdentifier(
								digestOID)));
			}
		} else {
			// A name is normalized by removing hyphens and spaces and converting it to upper case,
			// so "sm3-with-SM2" becomes "SM3WITHSM2" and "sha-256" becomes "SHA256". Each listed
			// SM2/SM3 spelling maps to M_SM3_SM2, and a plain digest name picks the RSA mechanism
			// for that digest.
			String signAlg = digestOID.replaceAll("-", "")
					.replaceAll(" ", "").toUpperCase();
			boolean isSM2 = "SM3WITHSM2ENCRYPTION".equals(signAlg)
					|| "SM3WITHSM2".equals(signAlg)
					|| "SM2WITHSM3ENCRYPTION".equals(signAlg)
					|| "SM2WITHSM3".equals(signAlg) || "SM2".equals(signAlg)
					|| "SM3".equals(signAlg);
			if (isSM2) {
				digestAlg = Mechanisms.M_SM3_SM2;
			} else if (signAlg.equals(SHA1)) {
				digestAlg = Mechanisms.M_SHA1_RSA;
			} else if (signAlg.equals(SHA256)) {
				digestAlg = Mechanisms.M_SHA256_RSA;
			} else if (signAlg.equals(SHA384)) {
				digestAlg = M_SHA384_RSA;
			} else if (signAlg.equals(SHA512)) {
				digestAlg = Mechanisms.M_SHA512_RSA;
			} else if (signAlg.equals("MD5")) {
				digestAlg = Mechanisms.M_MD5_RSA;
			} else {
				// An unknown name throws IllegalArgumentException instead of returning null.
				throw new IllegalArgumentException(digestOID
						+ "is not supported!");
			}
		}

		return digestAlg;
	}
}
