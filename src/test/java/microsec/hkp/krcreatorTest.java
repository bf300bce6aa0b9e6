/*
 * Runs the krcreator command-line tool in a separate JVM, inside a temporary folder, and checks
 * its exit codes and its output. The encrypt test first uses the JDK keytool to create an RSA key
 * pair in a PKCS12 store and export its certificate as PEM. It then writes a UTF-8 document, runs
 * encrypt on it, and reads the resulting XML properties envelope. Finally it unwraps the AES key
 * with the recipient's private key and decrypts the payload back to the original bytes.
 */
package microsec.hkp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class krcreatorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private int exec(String... cmd) throws Exception {
    // The child's working directory is the temp root, so relative names such as r.p12 and env.xml
    // resolve there; inherited IO puts the tool's output in the test log, and waitFor returns the
    // exit code.
    return new ProcessBuilder(cmd).directory(tmp.getRoot()).inheritIO().start().waitFor();
  }

  private int krcreator(String... args) throws Exception {
    // Reuses this test JVM's classpath, so the child finds the main class and its dependencies.
    Stream<String> java = Stream.of(bin("java"), "-cp", System.getProperty("java.class.path"), "microsec.hkp.krcreator");
    return exec(Stream.concat(java, Stream.of(args)).toArray(String[]::new));
  }

  private static String bin(String tool) {
    return System.getProperty("java.home") + "/bin/" + tool;
  }

  @Test
  public void encryptOpensWithRecipientKey() throws Exception {
    // The keytool exit codes are not asserted, so a failure here only shows later as a missing
    // file.
    exec(bin("keytool"), "-genkeypair", "-keyalg", "RSA", "-dname", "CN=Recipient, O=Test", "-alias", "r", "-storepass", "secret", "-keystore", "r.p12");
    exec(bin("keytool"), "-exportcert", "-rfc", "-file", "r.pem", "-alias", "r", "-storepass", "secret", "-keystore", "r.p12");
    // Non-ASCII text checks that multi-byte UTF-8 content survives the round trip byte for byte.
    byte[] doc = "Cégeljárási kérelem".getBytes(StandardCharsets.UTF_8);
    Files.write(tmp.newFile("doc.txt").toPath(), doc);
    assertEquals(0, krcreator("encrypt", "-in", "doc.txt", "-out", "env.xml", "-email_from", "a@example.com", "-email_to", "b@example.com", "-recipient_cert", "r.pem"));

    Properties env = new Properties();
    env.loadFromXML(new FileInputStream(new File(tmp.getRoot(), "env.xml")));
    assertEquals("a@example.com", env.getProperty("param.felado"));
    assertEquals("b@example.com", env.getProperty("param.cimzett"));
    char[] password = "secret".toCharArray();
    KeyStore ks = KeyStore.getInstance(new File(tmp.getRoot(), "r.p12"), password);
    X509Certificate cert = (X509Certificate) ks.getCertificate("r");
    Base64.Decoder base64 = Base64.getDecoder();
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.UNWRAP_MODE, ks.getKey("r", password));
    // The wrapped key is looked up under "kulcs." plus the certificate's subject DN, so the test
    // expects recipients to be registered under that name.
    Key key = rsa.unwrap(base64.decode(env.getProperty("kulcs." + cert.getSubjectDN().getName())), "AES", Cipher.SECRET_KEY);
    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
    aes.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(base64.decode(env.getProperty("iv"))));
    assertArrayEquals(doc, aes.doFinal(base64.decode(env.getProperty("adat"))));
  }

  @Test
  public void badCallsExitWithOne() throws Exception {
    assertEquals(1, krcreator());
    assertEquals(1, krcreator("nosuchcommand"));
    // Missing arguments, an unknown command and encrypt without its options must all give exit
    // code 1.
    assertEquals(1, krcreator("encrypt"));
  }
}
