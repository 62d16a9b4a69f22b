// Stand-in for an RFC 3161 time-stamp server (stubs/): HTTP on 127.0.0.1 over BouncyCastle's tsp classes, own generated key and certificate.
package tsa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.apache.commons.io.IOUtils;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A small RFC 3161 time-stamp server for tests and examples: it listens on 127.0.0.1 (port chosen
 * by the system), signs tokens with an RSA key and a self-made certificate (extended
 * key usage timeStamping) made at start, and answers POSTs of application/timestamp-query on
 * {@link #getUrl()}. Accepted imprint hashes are BouncyCastle's TSPAlgorithms.ALLOWED (SHA-x, SM3, ...).
 */
public class LocalTimeStampServer {

    private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2.3.4.1");

    private final HttpServer server;

    private final TimeStampTokenGenerator tokenGenerator;

    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    public LocalTimeStampServer() throws Exception {
        // Each instance makes its own RSA key and self-signed certificate, unlike a standing
        // time-stamp authority with a fixed key. Its tokens therefore chain only to that
        // instance's certificate, which the token generator adds to every token.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        AsymmetricKeyParameter privateKey = PrivateKeyFactory.createKey(keyPair.getPrivate().getEncoded());

        AlgorithmIdentifier sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
        AlgorithmIdentifier digAlg = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlg);
        ContentSigner signer = new BcRSAContentSignerBuilder(sigAlg, digAlg).build(privateKey);

        X500Name name = new X500Name("CN=Local Time-Stamp Server,O=Test");
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 365L * 86400000L), name,
                SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        X509CertificateHolder certificate = builder.build(signer);

        BcDigestCalculatorProvider digests = new BcDigestCalculatorProvider();
        SignerInfoGenerator signerInfo = new SignerInfoGeneratorBuilder(digests)
                .build(new BcRSAContentSignerBuilder(sigAlg, digAlg).build(privateKey), certificate);
        tokenGenerator = new TimeStampTokenGenerator(signerInfo,
                digests.get(new AlgorithmIdentifier(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)), POLICY);
        tokenGenerator.addCertificates(new org.bouncycastle.util.CollectionStore<X509CertificateHolder>(
                Collections.singletonList(certificate)));

        // Binds the loopback address with port 0, so the system picks a free port, which getUrl
        // reports; other hosts cannot reach this server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tsa", this::handle);
    }

    public LocalTimeStampServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * e.g. "http://127.0.0.1:41234/tsa"
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tsa";
    }

    private void handle(HttpExchange exchange) {
        try {
            TimeStampRequest request = new TimeStampRequest(IOUtils.toByteArray(exchange.getRequestBody()));
            TimeStampResponseGenerator responseGenerator = new TimeStampResponseGenerator(tokenGenerator,
                    TSPAlgorithms.ALLOWED);
            TimeStampResponse response;
            synchronized (tokenGenerator) {
                response = responseGenerator.generate(request, BigInteger.valueOf(serial.incrementAndGet()),
                        new Date());
            }
            byte[] answer = response.getEncoded();
            exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } catch (Exception e) {
            try {
                // A body that does not parse as a time-stamp request, or any other failure, gets a
                // bare 400 with no body. RFC 3161 instead describes a TimeStampResp that carries a
                // rejection status.
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
                // connection already gone
            }
        } finally {
            exchange.close();
        }
    }
}
