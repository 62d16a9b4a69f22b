/*
 * Loads X.509 CRL files from a directory tree into one static, process-wide map and answers
 * revocation queries against them. init walks the root and up to two levels of subdirectories,
 * parses each ".crl" file and stores it under a key that joins the issuer and the file name.
 * isRevoked then scans those keys for the issuer and asks each matching CRL about the serial
 * number. init must run before queries can find anything, and the map is shared by all callers and
 * never cleared.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.x509.certificate.X509CRLFile;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Crl列表管理器
 *
 */
public class CrlManager {
    private static final Logger logger = LoggerFactory.getLogger(CrlManager.class);
    /**
     * Keys have the form issuer + "_" + file name, e.g. "CN=X_root.crl". Loading two files with
     * the same issuer and name keeps only the later one.
     */
    private static Map<String, X509CRLFile> crlCachePool = new ConcurrentHashMap<>();

    /**
     * 递归读取的最大层数，防止栈溢出
     */
    private final static int maxLoop = 3;

    /**
     * 加载crl列表，传crl所在的文件根目录
     *
     * @param crlRootDir crl根目录
     * @throws SealException 目录不存在
     * @throws IOException   IOException
     * @throws PKIException  crl文件解析失败
     */
    public static void init(String crlRootDir) throws SealException, IOException, PKIException {
        // The root counts as level 1, so subdirectories are read down to level 3 and deeper ones
        // are skipped.
        init(crlRootDir, 1);
        // Checks the whole pool, so a directory with no CRLs still passes if an earlier init call
        // filled the pool.
        if (crlCachePool.isEmpty()) {
            throw new IllegalArgumentException(crlRootDir + " is empty,crl file is not loaded");
        }
    }

    private static void init(String crlRootDir, int loop) throws SealException, IOException, PKIException {
        long start = System.currentTimeMillis();
        logger.info("Crl manager init dir({}) start", crlRootDir);
        // The start message is logged before this check, so a skipped directory still logs a start
        // but no finish.
        if (loop > maxLoop) {
            logger.info("load crlRootDir,maxLoop is 3");
            return;
        }
        if (StringUtil.isEmpty(crlRootDir))
            throw new IllegalArgumentException("crlRootDir can not be empty");


        File crlRootDirFile = new File(crlRootDir);
        if (!crlRootDirFile.exists())
            throw new SealException("the crlRootDir: " + crlRootDir + " is not exist");

        File[] crlDirFileGroup = crlRootDirFile.listFiles();
        // listFiles gives null for a path that is not a directory; that case and an empty
        // directory both add nothing.
        if (crlDirFileGroup != null && crlDirFileGroup.length > 0) {
            for (File crlDirFile : crlDirFileGroup) {
                if (crlDirFile.isDirectory()) {
                    init(crlDirFile.getAbsolutePath(), loop + 1);
                } else {
                    String crlDirFilePath = crlDirFile.getAbsolutePath();
                    if (crlDirFilePath.toLowerCase().endsWith(".crl")) {
                        // A parse failure stops the walk with PKIException, but any CRLs already
                        // added stay in the pool.
                        X509CRLFile x509CRLFile = new X509CRLFile(crlDirFilePath, true);
                        String crlCacheKey = x509CRLFile.getIssuer() + "_" + crlDirFile.getName();
                        crlCachePool.put(crlCacheKey, x509CRLFile);
                        logger.info("Crl manager add crl(key:{})", crlCacheKey);
                    } else {
                        logger.warn("Crl manager add crl(but the file is not crl type, path:{})", crlDirFilePath);
                    }
                }
            }
        }
        long end = System.currentTimeMillis();
        logger.info("Crl manager init dir({}) successfully,cost={}\n", crlRootDir, (end - start) + "ms");
    }

    /**
     * 根据已加载的CRL判断证书是否已撤销
     *
     * @param sn        证书序列号（16进制）
     * @param issuerKey 颁发者DN
     * @return boolean                      true为已撤销
     * @throws SealException       SealException
     */

    public static boolean isRevoked(String issuerKey, String sn) throws SealException {
        String methodName = "CRL isRevoked";

        MethodCostTimeUtil.recordStartTime(methodName);
        Set<String> keySet = crlCachePool.keySet();
        Iterator<String> iterator = keySet.iterator();
        boolean certRevoked = false;

        boolean findCrlFile = false;
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Matching is by substring, so an issuer DN that is part of a longer one matches both,
            // and an empty issuerKey matches every CRL.
            if (!key.contains(issuerKey)) {
                continue;
            }
            X509CRLFile x509CRLFile = crlCachePool.get(key);
            if (x509CRLFile == null) {
                continue;
            }
            findCrlFile = true;
            boolean isRevoked = x509CRLFile.isRevoke(sn);
            // Stops at the first CRL that lists the serial. The result is false when no matching
            // CRL lists it or no CRL matched at all; the second case only logs a warning.
            if (isRevoked) {
                certRevoked = isRevoked;
                break;
            }
        }
        if (!findCrlFile) {
            logger.warn("CRL file is not loaded,issuer is " + issuerKey);
        }
        MethodCostTimeUtil.recordEndTime(methodName);
        return certRevoked;
    }

}
