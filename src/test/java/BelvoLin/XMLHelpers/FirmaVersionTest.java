/*
 * Tests signing and version history of documentWrapper. One RSA key pair, created once before all
 * tests, is shared through a Firmador for signing and a Verificador for checking. Signatures are
 * stored per signer id and survive serialization. Changes made between activateVersionning and
 * saveVersionInfo are recorded, and rebuildVersion replays them to recover earlier states, also on
 * a document reparsed from XML.
 */
package BelvoLin.XMLHelpers;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Z3.Signature.Firmador;
import Z3.Signature.Verificador;

/**
 * Firmas e historial de versiones.
 */
class FirmaVersionTest {

  private static Firmador firmador;
  private static Verificador verificador;

  @BeforeAll
  static void claves() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance( "RSA" );
    g.initialize( 2048 );
    KeyPair par = g.generateKeyPair();
    firmador = new Firmador( par.getPrivate());
    verificador = new Verificador( par.getPublic());
  }

  private static documentWrapper pedido() {
    documentWrapper d = new documentWrapper( "Pedido" , "1" );
    d.setAttribute( "cliente" , "José Muñoz" );
    d.setAttribute( "estado" , "nuevo" );
    d.setAttribute( "Lineas/linea:0:sku" , "A" );
    d.setAttribute( "Lineas/linea:1:sku" , "B" );
    d.setAttribute( "Bodegas/bodega:0:codigo" , "Sur" );
    return d;
  }

  // Firmas
  @Test
  void firmaYVerifica() throws Exception {
    documentWrapper d = pedido();
    d.firma( "ana" , firmador );
    assertTrue( d.verificaFirma( "ana" , verificador ));
    assertNotNull( d.getFirma64( "ana" ));
    assertNull( d.getFirma64( "luis" ));
    // The signature is stored in the XML, so a reparsed copy still verifies, and changing any data
    // afterwards makes verification fail.
    documentWrapper leido = new documentWrapper( d.toXML());
    assertTrue( leido.verificaFirma( "ana" , verificador ));
    leido.setAttribute( "estado" , "pagado" );
    assertFalse( leido.verificaFirma( "ana" , verificador ));
  }

  @Test
  void firmanteDesconocidoODocumentoSinFirmaLanza() throws Exception {
    documentWrapper d = pedido();
    // Verifying an id with no stored signature throws rather than returning false, while
    // getFirma64 returns null.
    assertThrows( Exception.class , () -> d.verificaFirma( "ana" , verificador ));
    assertNull( d.getFirma64( "ana" ));
    d.firma( "ana" , firmador );
    assertThrows( Exception.class , () -> d.verificaFirma( "luis" , verificador ));
  }

  // Historial de versiones
  @Test
  void reconstruyeVersionesAnteriores() throws Exception {
    documentWrapper d = pedido();
    assertEquals( 0 , d.getNumeroVersiones());
    // This batch covers setting, unsetting, editing and adding items, and removing and creating
    // containers, all recorded as the first saved version.
    d.activateVersionning();
    d.setAttribute( "estado" , "pagado" );
    d.setAttribute( "nota" , "urgente" );
    d.unsetAttribute( "cliente" );
    d.setAttribute( "Lineas/linea:0:sku" , "Z" );
    d.setAttribute( "Lineas/linea:2:sku" , "C" );
    d.removeContainer( "Bodegas" );
    d.setAttribute( "Despacho/envio:0:via" , "aérea" );
    d.saveVersionInfo( "ana" , "Ana Pérez" , "primera" );
    d.activateVersionning();
    // Removing index 2 before index 1 keeps each index pointing at the intended item.
    d.getContainer( "Lineas" ).removeItem( 2 );
    d.getContainer( "Lineas" ).removeItem( 1 );
    // The no-argument form saves the version without signer data.
    d.saveVersionInfo();
    // rebuildVersion(0) yields the state before the first batch, 1 the state after it and 2 the
    // state after the second, so two saved versions allow indexes 0 to 2.
    assertEquals( 2 , d.getNumeroVersiones());
    ContainerItem v0 = d.getVersiones().getItem( 0 );
    assertEquals( "ana" , v0.getAttribute( "id-firmante" ));
    assertEquals( "Ana Pérez" , v0.getAttribute( "nombre-firmante" ));
    assertEquals( "primera" , v0.getAttribute( "descripcion" ));
    // Each saved version is stamped with a date-time readable by getDateTimeAttribute.
    assertNotNull( v0.getDateTimeAttribute( "fecha-hora" ));

    documentWrapper leido = new documentWrapper( d.toXML());
    for( documentWrapper doc : new documentWrapper[] { d , leido } ) {
      documentWrapper r0 = doc.rebuildVersion( 0 );
      assertEquals( "Pedido" , r0.getDocType());
      assertEquals( "José Muñoz" , r0.getAttribute( "cliente" ));
      assertEquals( "nuevo" , r0.getAttribute( "estado" ));
      assertNull( r0.getAttribute( "nota" ));
      assertEquals( 2 , r0.getContainer( "Lineas" ).size());
      assertEquals( "A" , r0.getAttribute( "Lineas/linea:0:sku" ));
      assertEquals( "B" , r0.getAttribute( "Lineas/linea:1:sku" ));
      assertEquals( "Sur" , r0.getAttribute( "Bodegas/bodega:0:codigo" ));
      assertFalse( r0.existContainer( "Despacho" ));
      documentWrapper r1 = doc.rebuildVersion( 1 );
      assertEquals( "pagado" , r1.getAttribute( "estado" ));
      assertEquals( 3 , r1.getContainer( "Lineas" ).size());
      assertEquals( "Z" , r1.getAttribute( "Lineas/linea:0:sku" ));
      assertEquals( "C" , r1.getAttribute( "Lineas/linea:2:sku" ));
      assertEquals( "aérea" , r1.getAttribute( "Despacho/envio:0:via" ));
      assertEquals( 1 , doc.rebuildVersion( 2 ).getContainer( "Lineas" ).size());
    }
  }

  @Test
  void versionFirmadaContraBaseDada() throws Exception {
    documentWrapper d = pedido();
    documentWrapper base = ( documentWrapper )d.clone();
    d.setAttribute( "estado" , "pagado" );
    // activateVersionning(base) takes the given clone as the starting point for the recorded
    // changes.
    d.activateVersionning( base );
    d.saveVersionInfo( firmador , "ana" , "Ana" , "firmada" );
    ContainerItem v0 = d.getVersiones().getItem( 0 );
    // The firma attribute holds a Base64 RSA signature over toXMLOnlyData, so decoding it and
    // validating against the current data-only XML succeeds.
    assertTrue( verificador.Validar( "RSA" , d.toXMLOnlyData() , documentWrapper.decode64( v0.getAttribute( "firma" ))));
    assertEquals( "ana" , v0.getAttribute( "id-firmante" ));
    // Raw bytes are stored Base64-encoded as the signature, and null signer fields leave
    // id-firmante unset.
    d.saveVersionInfo( new byte[] { 1 , 2 , 3 } , null , null , null );
    ContainerItem v1 = d.getVersiones().getItem( 1 );
    assertArrayEquals( new byte[] { 1 , 2 , 3 } , documentWrapper.decode64( v1.getAttribute( "firma" )));
    assertNull( v1.getAttribute( "id-firmante" ));
    assertEquals( "nuevo" , d.rebuildVersion( 1 ).getAttribute( "estado" ));
  }
}
