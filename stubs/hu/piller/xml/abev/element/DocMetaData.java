// Stand-in for the outside hu.piller library: keeps a document's metadata for the envelope.
package hu.piller.xml.abev.element;

import java.util.Properties;

public class DocMetaData {

  // Each field under its own name, each param-list entry under "param." + its name.
  public final Properties fields = new Properties();

  public void setCimzett(String value) { fields.setProperty("cimzett", value); }

  public void setDokTipusAzonosito(String value) { fields.setProperty("dokTipusAzonosito", value); }

  public void setDokTipusVerzio(String value) { fields.setProperty("dokTipusVerzio", value); }

  public void setDokTipusLeiras(String value) { fields.setProperty("dokTipusLeiras", value); }

  public void setMegjegyzes(String value) { fields.setProperty("megjegyzes", value); }

  public void setFileNev(String value) { fields.setProperty("fileNev", value); }

  public void setParamLista(Properties params) {
    for (String name : params.stringPropertyNames()) {
      fields.setProperty("param." + name, params.getProperty(name));
    }
  }
}
