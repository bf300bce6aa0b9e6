// Stand-in for the outside hu.piller library: loads a certificate with the JDK.
package hu.piller.kripto.keys;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class StoreManager {

  /** Reads an X.509 certificate file, PEM or DER. */
  public static X509Certificate loadCertificate(String path) throws IOException, CertificateException {
    try (InputStream in = new FileInputStream(path)) {
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
  }
}
