/*
 * Runs a command-line tool that calls a static method by name and, for encrypt, builds an
 * encrypted envelope for one recipient certificate from a plain input file. main finds its own
 * class by reflection, looks up a public method taking String[] that is named by the first
 * argument, and passes it the remaining arguments. encrypt reads flag/value pairs, fills
 * DocMetaData with fixed fields plus the sender and recipient emails, and gives the streams and
 * certificate to BoritekBuilder before calling build. Any exception ends the process with status
 * 1.
 */
package microsec.hkp;

import hu.piller.kripto.keys.StoreManager;
import hu.piller.xml.abev.BoritekBuilder;
import hu.piller.xml.abev.element.DocMetaData;
import hu.piller.xml.xes.element.InvalidOperationException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Properties;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import javax.crypto.NoSuchPaddingException;

public class krcreator {

  /**
   * Keys under which the sender and recipient emails go into the metadata parameter list.
   */
  public static final String EMAIL_FROM = "felado";
  public static final String EMAIL_TO = "cimzett";

  public static void main(String[] args) {

    try {

      if (args.length < 1) {
        System.err.println("At least a command must be specified (encrypt|decrypt)!");
        System.exit(1);
      }
      String cmd = args[0];

      // Invoke the static method of this class named by the first argument with the remaining arguments
      Exception e = new Exception();
      // sTrace[0] is the frame where the Exception was created, which is main itself, so className
      // resolves to this class without naming it.
      StackTraceElement[] sTrace = e.getStackTrace();
      String className = sTrace[0].getClassName();

      Class<?> myClass = Class.forName(className);
      // getMethod finds only public methods with a single String[] parameter, and the match is
      // case-sensitive: "encrypt" resolves but "Encrypt" throws NoSuchMethodException, which the
      // catch below turns into exit status 1.
      Method commandMethod = myClass.getMethod(cmd, String[].class);
      String[] subArgs = Arrays.copyOfRange(args, 1, args.length);
      // The array is wrapped in Object[] so that invoke passes it as the one String[] argument
      // instead of spreading its elements. The receiver is null because the method is static.
      commandMethod.invoke(null, new Object[]{subArgs});
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("exception occured exit 1");
      System.exit(1);
    }
  }

  public static void encrypt(String[] args) throws IOException, CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeySpecException, InvalidCipherTextException, InvalidOperationException, IllegalAccessException, ClassNotFoundException, InstantiationException {

    if (args.length < 1) {
      System.err.println("encrypt: a parameter is missing!");
      System.exit(1);
    }
    String inPath = null;
    String outPath = null;
    String emailFrom = null;
    String emailTo = null;
    String recipientCert = null;

    // Arguments are read in flag/value pairs by stepping two at a time; for example, "-in a.xml
    // -out a.kr" sets inPath and outPath. An unknown flag is skipped along with its value, and a
    // repeated flag keeps its last value.
    for (int i = 0; i < args.length; i += 2) {

      if (args[i].equals("-in")) {
        inPath = args[i + 1];
        System.out.println("inpath:" + inPath);
      }
      if (args[i].equals("-out")) {
        outPath = args[i + 1];
        System.out.println("outpath:" + outPath);
      }
      if (args[i].equals("-email_to")) {
        emailTo = args[i + 1];
        System.out.println("emailTo:" + emailTo);
      }
      if (args[i].equals("-email_from")) {
        emailFrom = args[i + 1];
        System.out.println("emailFrom:" + emailFrom);
      }
      if (args[i].equals("-recipient_cert")) {
        recipientCert = args[i + 1];
        System.out.println("recipientCert:" + recipientCert);
      }

    }
    System.out.println("Encrypting " + inPath);

    BoritekBuilder bb = new BoritekBuilder();
    DocMetaData ma = new DocMetaData();
    // The recipient, document type fields and file name are fixed here, whatever arguments were
    // given.
    ma.setCimzett("CEGSZOLG");
    ma.setDokTipusAzonosito("DTA");
    ma.setDokTipusVerzio("DTV");
    ma.setDokTipusLeiras("Cégeljárási kérelem");
    ma.setMegjegyzes("");
    ma.setFileNev("kerelem.es3");
    Properties paramList = new Properties();
    paramList.put(EMAIL_FROM, emailFrom);
    paramList.put(EMAIL_TO, emailTo);
    ma.setParamLista(paramList);

    bb.setMetaData(ma);
    bb.setPlainSrc(new FileInputStream(inPath));
    bb.setDest(new FileOutputStream(outPath));
    System.out.println("loading Certificate");
    X509Certificate cer = StoreManager.loadCertificate(recipientCert);
    // The recipient is registered under the certificate's subject distinguished name.
    bb.addRecipient(cer.getSubjectDN().getName(), cer);
    bb.build();

    System.out.println("OK, exit 0");
    // This point is reached only if build returns without throwing; otherwise the exception
    // reaches main, which exits with 1.
    System.exit(0);

  }
}
