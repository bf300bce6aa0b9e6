// Stand-in for the outside hu.piller library: builds an encrypted envelope with javax.crypto.
package hu.piller.xml.abev;

import hu.piller.xml.abev.element.DocMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class BoritekBuilder {

  private DocMetaData metaData;
  private InputStream plainSrc;
  private OutputStream dest;
  private final Map<String, X509Certificate> recipients = new LinkedHashMap<>();

  public void setMetaData(DocMetaData metaData) { this.metaData = metaData; }

  public void setPlainSrc(InputStream plainSrc) { this.plainSrc = plainSrc; }

  public void setDest(OutputStream dest) { this.dest = dest; }

  public void addRecipient(String id, X509Certificate cert) { recipients.put(id, cert); }

  public void build() throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    byte[] plain;
    try (InputStream in = plainSrc) {
      plain = in.readAllBytes();
    }
    SecretKey key = KeyGenerator.getInstance("AES").generateKey();
    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
    aes.init(Cipher.ENCRYPT_MODE, key);
    Base64.Encoder base64 = Base64.getEncoder();
    Properties envelope = new Properties();
    envelope.putAll(metaData.fields);
    envelope.setProperty("adat", base64.encodeToString(aes.doFinal(plain)));
    envelope.setProperty("iv", base64.encodeToString(aes.getIV()));
    for (Map.Entry<String, X509Certificate> recipient : recipients.entrySet()) {
      Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.WRAP_MODE, recipient.getValue().getPublicKey());
      envelope.setProperty("kulcs." + recipient.getKey(), base64.encodeToString(rsa.wrap(key)));
    }
    try (OutputStream out = dest) {
      envelope.storeToXML(out, "boritek", "UTF-8");
    }
  }
}
