/*
 * Requests a time-stamp token through CFCATSAClient and logs any failure. When isThrowException is
 * true, which is the default, the exception reaches the caller. When it is set to false, a failed
 * request returns a null token instead.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.timestamp.client.api.TimestampConfig;
import cfca.sadk.timestamp.client.bean.HashAlgorithm;
import cfca.sadk.timestamp.exception.TSAException;

public class PaperlessTSAClient extends CFCATSAClient {

	private static Logger businessLog = LoggerFactory
			.getLogger(PaperlessTSAClient.class);

	private boolean isThrowException = true;

	public PaperlessTSAClient(HashAlgorithm hashAlg, TimestampConfig config)
			throws TSAException {
		super(hashAlg, config);
	}
	
	@Override
	public byte[] getTimeStampToken(byte[] imprint) throws Exception {

		byte[] token = null;

		try {
			// If this call throws and the exception is not rethrown, token stays null.
			token = super.getTimeStampToken(imprint);
		} catch (Exception e) {
			businessLog.error("PaperlessTSAClient getTimeStampToken failed", e);
			if (isThrowException) {
				throw e;
			}
		}

		return token;
	}

	public boolean isThrowException() {
		return isThrowException;
	}

	public void setThrowException(boolean isThrowException) {
		this.isThrowException = isThrowException;
	}

}
