// Stand-in for the signing library Z3.Signature, which can't be had here: signs text with
// java.security.Signature. Only what documentWrapper calls is here.
package Z3.Signature;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

public class Firmador {
  private PrivateKey clave;

  public Firmador( PrivateKey clave ) {
    this.clave = clave;
  }

  /**
   * Firma los datos con la clave privada.
   * @param algoritmo Algoritmo de clave ("RSA"), firmado con SHA-256.
   * @param datos Texto a firmar (sus bytes en UTF-8).
   * @return byte[] Firma.
   */
  public byte[] Firmar( String algoritmo , String datos ) throws Exception {
    Signature s = Signature.getInstance( "SHA256with" + algoritmo );
    s.initSign( clave );
    s.update( datos.getBytes( StandardCharsets.UTF_8 ));
    return s.sign();
  }
}
