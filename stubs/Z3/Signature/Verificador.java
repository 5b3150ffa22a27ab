// Stand-in for the signing library Z3.Signature, which can't be had here: checks signatures with
// java.security.Signature. Only what documentWrapper calls is here.
package Z3.Signature;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;

public class Verificador {
  private PublicKey clave;

  public Verificador( PublicKey clave ) {
    this.clave = clave;
  }

  /**
   * Verifica la firma de los datos con la clave publica.
   * @param algoritmo Algoritmo de clave ("RSA"), firmado con SHA-256.
   * @param datos Texto firmado (sus bytes en UTF-8).
   * @param firma Firma a verificar.
   * @return boolean Verdadero si la firma corresponde a los datos.
   */
  public boolean Validar( String algoritmo , String datos , byte[] firma ) throws Exception {
    Signature s = Signature.getInstance( "SHA256with" + algoritmo );
    s.initVerify( clave );
    s.update( datos.getBytes( StandardCharsets.UTF_8 ));
    return s.verify( firma );
  }
}
