/*
 * Obtains an RFC 3161 timestamp token for a byte array. The bytes are digested with the configured
 * algorithm, and a request carrying a random nonce and asking for the server certificate is posted
 * over HTTP to the configured URL. The response is parsed and validated against that request with
 * Bouncy Castle. Each accepted token's generation time is kept on the instance, so getSignTime
 * reports the most recent successful call.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.signatures.ITSAClient;
import cfca.sadk.timestamp.client.api.TimestampConfig;
import cfca.sadk.timestamp.client.bean.HashAlgorithm;
import cfca.sadk.timestamp.exception.TSAException;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;

/**
 * RFC 3161 时间戳客户端：对数据计算摘要，向TimestampConfig配置的时间戳服务地址请求时间戳，返回时间戳token
 */
public class CFCATSAClient implements ITSAClient {

    private static Logger businessLog = LoggerFactory.getLogger(CFCATSAClient.class);

    /**
     * One generator is shared by all instances for request nonces.
     */
    private static final SecureRandom random = new SecureRandom();

    protected HashAlgorithm hashAlg;

    protected TimestampConfig config;

    /**
     * genTime of the last token received; null before the first.
     */
    private Date signTime = null;

    public CFCATSAClient(HashAlgorithm hashAlg, TimestampConfig config) throws TSAException {
        if (null == hashAlg) {
            throw new TSAException("hashAlgorithm is null");
        }
        // A URL made only of spaces, such as "  ", is rejected just like a missing one.
        if (null == config || null == config.getServerUrl() || config.getServerUrl().trim().isEmpty()) {
            throw new TSAException("timestamp server url is not configured");
        }
        this.hashAlg = hashAlg;
        this.config = config;
    }

    /**
     * 请求时间戳
     *
     * @param imprint 待加盖时间戳的数据（签名值），由本方法计算其摘要
     * @return DER编码的时间戳token（ContentInfo）
     * @throws Exception 通讯失败、服务拒绝或响应与请求不符
     */
    @Override
    public byte[] getTimeStampToken(byte[] imprint) throws Exception {
        // The digest is computed here, so callers pass the raw bytes to be timestamped, not a
        // hash.
        DigestCalculator calculator = new BcDigestCalculatorProvider()
                .get(new AlgorithmIdentifier(hashAlg.getOid()));
        OutputStream digestStream = calculator.getOutputStream();
        digestStream.write(imprint);
        digestStream.close();

        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        // Requests that the server include its certificate in the token.
        generator.setCertReq(true);
        // The nonce is made non-negative through BigInteger.abs, which also handles
        // Long.MIN_VALUE: it becomes 9223372036854775808, not a negative long.
        TimeStampRequest request = generator.generate(hashAlg.getOid(), calculator.getDigest(),
                BigInteger.valueOf(random.nextLong()).abs());

        byte[] responseBytes = post(request.getEncoded());
        TimeStampResponse response = new TimeStampResponse(responseBytes);
        // checks status, nonce, imprint and the requested certificate
        response.validate(request);
        TimeStampToken token = response.getTimeStampToken();
        if (null == token) {
            throw new TSAException("timestamp server returned no token: status=" + response.getStatus() + " "
                    + response.getStatusString());
        }
        // Updated only after validation succeeds, so a failed call leaves the previous time in
        // place.
        signTime = token.getTimeStampInfo().getGenTime();
        businessLog.info("timestamp token received, genTime=" + signTime);
        return token.getEncoded();
    }

    /**
     * 最近一次时间戳的时间
     */
    @Override
    public Date getSignTime() {
        return signTime;
    }

    private byte[] post(byte[] requestBytes) throws Exception {
        // A new connection is opened for each request and disconnected in the finally block.
        HttpURLConnection connection = (HttpURLConnection) new URL(config.getServerUrl()).openConnection();
        try {
            // The same millisecond value limits both connecting and reading; for
            // HttpURLConnection, 0 means waiting without limit.
            connection.setConnectTimeout(config.getTimeoutMillis());
            connection.setReadTimeout(config.getTimeoutMillis());
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/timestamp-query");
            OutputStream out = connection.getOutputStream();
            out.write(requestBytes);
            // The request body must be written and closed before getResponseCode, which sends it.
            out.close();
            int code = connection.getResponseCode();
            // A non-200 answer fails before any response body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new TSAException("timestamp server answered HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toByteArray(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
