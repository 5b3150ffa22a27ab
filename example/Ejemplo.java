/*
 * Builds a document with a plain field and one path-addressed line item, signs it with a fresh RSA
 * key, saves it to a temp file, reopens it, prints its XML and checks the signature with the
 * public key.
 */
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import BelvoLin.XMLHelpers.documentWrapper;
import Z3.Signature.Firmador;
import Z3.Signature.Verificador;

/**
 * Ejemplo: crea, firma, guarda, reabre y verifica un documento.
 */
public class Ejemplo {
  public static void main( String[] args ) throws Exception {
    documentWrapper doc = new documentWrapper( "Factura" , "1.0" );
    doc.setAttribute( "cliente" , "José Muñoz" );
    doc.setAttribute( "Lineas/linea:0:producto" , "Café" );
    doc.setAttribute( "Lineas/linea:0:precio" , "3500" );

    KeyPairGenerator generador = KeyPairGenerator.getInstance( "RSA" );
    generador.initialize( 2048 );
    KeyPair claves = generador.generateKeyPair();
    doc.firma( "jmunoz" , new Firmador( claves.getPrivate()));

    File archivo = File.createTempFile( "factura" , ".xml" );
    archivo.deleteOnExit();
    doc.saveToFile( archivo );

    documentWrapper leido = new documentWrapper( archivo );
    System.out.println( leido.toXML());
    // Verification uses the same signer id given to firma and the public half of the same key
    // pair.
    System.out.println( "Firma de jmunoz valida: " + leido.verificaFirma( "jmunoz" , new Verificador( claves.getPublic())));
  }
}
