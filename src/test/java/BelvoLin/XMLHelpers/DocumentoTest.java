/*
 * Tests the document lifecycle of documentWrapper: building by attribute paths, writing ISO-8859-1
 * XML, and reading it back from text, files, a DOM or an existing item. It also covers deep
 * copies, the data-only view that leaves out control containers, and password encryption with the
 * Base64 helpers. factura() supplies a shared sample with a special-character value, a sparse line
 * path and a nested container, and most tests round-trip it.
 */
package BelvoLin.XMLHelpers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Crear, leer, guardar, DOM, copias, solo datos y encriptacion.
 */
class DocumentoTest {

  private static documentWrapper factura() {
    documentWrapper d = new documentWrapper( "Factura" , "1.0" );
    d.setAttribute( "cliente" , "José Muñoz" );
    // The value holds < and &, so it is written inside a CDATA section instead of as plain text.
    d.setAttribute( "nota" , "a<b & c" );
    // Only index 1 is set, yet the path fills in item 0 too, so Lineas ends with two items.
    d.setAttribute( "Lineas/linea:1:precio" , "10" );
    // Containers can nest inside items; this adds Impuestos under the second line.
    d.getContainer( "Lineas" ).getItem( 1 ).addContainer( "Impuestos" , "impuesto" ).addItem().setAttribute( "tasa" , "19" );
    return d;
  }

  // Crear y escribir
  @Test
  void creaYEscribeXML() {
    documentWrapper d = factura();
    d.addContainer( "Pagos" , "pago" ).addItem().setAttribute( "monto" , "5" );
    assertEquals( 2 , d.getContainer( "Lineas" ).size());
    String xml = d.toXML();
    // The header declares ISO-8859-1, and the root is Documento with tipo and version taken from
    // the constructor.
    assertTrue( xml.startsWith( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<Documento tipo=\"Factura\" version=\"1.0\">\n" ));
    assertTrue( xml.endsWith( "</Documento>\n" ));
    // Accented characters are written as-is, not as character references.
    assertTrue( xml.contains( "<cliente>José Muñoz</cliente>" ));
    assertTrue( xml.contains( "<nota><![CDATA[a<b & c]]></nota>" ));
    assertTrue( xml.contains( "<precio>10</precio>" ));
    assertTrue( xml.contains( "<monto>5</monto>" ));
  }

  @Test
  void rutaRellenaSoloLoQueFalta() {
    documentWrapper d = new documentWrapper( "T" , "1" );
    d.setAttribute( "Lineas/linea:0:sku" , "A" );
    assertEquals( 1 , d.getContainer( "Lineas" ).size());
    // A slash after the index also works as a separator; index 3 creates empty items 1 and 2 in
    // between, giving four.
    d.setAttribute( "Lineas/linea:3/sku" , "D" );
    assertEquals( 4 , d.getContainer( "Lineas" ).size());
    // Setting an existing path overwrites the value without adding items.
    d.setAttribute( "Lineas/linea:0:sku" , "B" );
    assertEquals( 4 , d.getContainer( "Lineas" ).size());
    assertEquals( "B" , d.getContainer( "Lineas" ).getItem( 0 ).getAttribute( "sku" ));
    assertEquals( "D" , d.getContainer( "Lineas" ).getItem( 3 ).getAttribute( "sku" ));
  }

  // Leer desde texto
  @Test
  void leeDocumentoDesdeTexto() throws Exception {
    documentWrapper r = new documentWrapper( factura().toXML());
    assertEquals( "Factura" , r.getDocType());
    assertEquals( "1.0" , r.getVersion());
    assertEquals( "José Muñoz" , r.getAttribute( "cliente" ));
    // The CDATA content comes back unescaped.
    assertEquals( "a<b & c" , r.getAttribute( "nota" ));
    assertEquals( "10" , r.getAttribute( "Lineas/linea:1:precio" ));
    assertTrue( r.existContainer( "Lineas" ));
    assertFalse( r.existContainer( "Pagos" ));
    assertEquals( 2 , r.getContainer( "Lineas" ).size());
    assertEquals( "19" , r.getContainer( "Lineas" ).getItem( 1 ).getAttribute( "Impuestos/impuesto:0:tasa" ));
  }

  @Test
  void rechazaOtraRaizYLoQueFaltaEsNull() throws Exception {
    // Text whose root is not Documento is rejected with SAXException.
    assertThrows( SAXException.class , () -> new documentWrapper( "<Factura><a>1</a></Factura>" ));
    documentWrapper r = new documentWrapper( factura().toXML());
    // A missing item index, a missing container and a missing attribute all return null.
    assertNull( r.getAttribute( "Lineas/linea:2:precio" ));
    assertNull( r.getAttribute( "Pagos/pago:0:monto" ));
    assertNull( r.getAttribute( "total" ));
  }

  // Guardar y reabrir
  @Test
  void guardaYReabreArchivo( @TempDir Path dir ) throws Exception {
    File f = dir.resolve( "factura.xml" ).toFile();
    factura().saveToFile( f );
    // The bytes are decoded as ISO-8859-1, so the match proves the file encoding agrees with the
    // header.
    String enDisco = new String( Files.readAllBytes( f.toPath()), StandardCharsets.ISO_8859_1 );
    assertTrue( enDisco.contains( "<cliente>José Muñoz</cliente>" ));
    documentWrapper r = new documentWrapper( f );
    assertEquals( "José Muñoz" , r.getAttribute( "cliente" ));
    assertEquals( "10" , r.getAttribute( "Lineas/linea:1:precio" ));
    // saveToTmpFile returns the file it wrote, which the test marks for deletion.
    File tmp = factura().saveToTmpFile();
    tmp.deleteOnExit();
    assertEquals( "José Muñoz" , new documentWrapper( tmp ).getAttribute( "cliente" ));
  }

  @Test
  void leeArchivoEscritoAfueraEnISO( @TempDir Path dir ) throws Exception {
    Path f = dir.resolve( "externo.xml" );
    // A file written outside the library with an ISO-8859-1 declaration is read with that
    // encoding.
    Files.write( f , "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><Documento tipo=\"T\" version=\"2\"><cliente>Peña</cliente></Documento>"
        .getBytes( StandardCharsets.ISO_8859_1 ));
    documentWrapper r = new documentWrapper( f.toFile());
    assertEquals( "Peña" , r.getAttribute( "cliente" ));
    assertEquals( "2" , r.getVersion());
  }

  // DOM y documento desde item
  @Test
  void cargaDesdeDOMYEnvuelveItem() throws Exception {
    Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse( new InputSource( new StringReader( factura().toXML())));
    // Wrapping a parsed DOM gives the same view as reading text, and fromXML loads a DOM into an
    // already built empty wrapper.
    documentWrapper r = new documentWrapper( dom );
    assertEquals( "Factura" , r.getDocType());
    assertEquals( "José Muñoz" , r.getAttribute( "cliente" ));
    assertEquals( "10" , r.getAttribute( "Lineas/linea:1:precio" ));
    documentWrapper vacio = new documentWrapper();
    vacio.fromXML( dom );
    assertEquals( "a<b & c" , vacio.getAttribute( "nota" ));

    ContainerItem linea = r.getContainer( "Lineas" ).getItem( 1 );
    linea.setAttribute( "glosa" , "Año" );
    // Wrapping an item makes a document whose root attributes and nested containers are the
    // item's, under the new type and version; both constructor argument orders keep the item's
    // data.
    documentWrapper w = new documentWrapper( linea , "Linea" , "3" );
    assertEquals( "Linea" , w.getDocType());
    assertEquals( "Año" , w.getAttribute( "glosa" ));
    assertEquals( "19" , w.getAttribute( "Impuestos/impuesto:0:tasa" ));
    documentWrapper w2 = new documentWrapper( "Linea" , "3" , linea );
    assertEquals( "3" , w2.getVersion());
    assertEquals( "10" , w2.getAttribute( "precio" ));
  }

  // Copias
  @Test
  void copiasSonIndependientes() {
    documentWrapper d = factura();
    // clone copies deeply at every level, so changes to the copy's attributes, nested items and
    // container list never reach d.
    documentWrapper c = ( documentWrapper )d.clone();
    assertEquals( "Factura" , c.getDocType());
    c.setAttribute( "cliente" , "Otro" );
    c.setAttribute( "Lineas/linea:1:precio" , "99" );
    c.addContainer( "Nuevo" , "n" );
    assertEquals( "José Muñoz" , d.getAttribute( "cliente" ));
    assertEquals( "10" , d.getAttribute( "Lineas/linea:1:precio" ));
    assertFalse( d.existContainer( "Nuevo" ));

    ContainerItem item = d.getContainer( "Lineas" ).getItem( 1 );
    ContainerItem copiaItem = ( ContainerItem )item.clone();
    copiaItem.setAttribute( "Impuestos/impuesto:0:tasa" , "0" );
    assertEquals( "19" , item.getAttribute( "Impuestos/impuesto:0:tasa" ));

    AttrContainer lineas = d.getContainer( "Lineas" );
    // A cloned container holds copies of its items, so editing or removing in the copy leaves the
    // original unchanged.
    AttrContainer copiaLineas = ( AttrContainer )lineas.clone();
    copiaLineas.getItem( 1 ).setAttribute( "precio" , "1" );
    copiaLineas.removeItem( 0 );
    assertEquals( 2 , lineas.size());
    assertEquals( "10" , lineas.getItem( 1 ).getAttribute( "precio" ));
  }

  // Solo datos
  @Test
  void soloDatosDejaFueraYConservaControl() throws Exception {
    documentWrapper d = factura();
    // Control, Firmas, versiones and workflow are the names treated as control containers.
    for( String control : new String[] { "Control" , "Firmas" , "versiones" , "workflow" } )
      d.addContainer( control , "x" ).addItem().setAttribute( "dato" , control );
    // toXMLOnlyData leaves those four out but keeps ordinary containers such as Lineas.
    String datos = d.toXMLOnlyData();
    assertTrue( datos.contains( "<Lineas>" ));
    assertFalse( datos.contains( "<Control>" ) || datos.contains( "<Firmas>" ) || datos.contains( "<versiones>" ) || datos.contains( "<workflow>" ));

    documentWrapper otro = new documentWrapper( "Factura" , "1.0" );
    otro.setAttribute( "total" , "7" );
    otro.setAttribute( "Pagos/pago:0:monto" , "7" );
    otro.addContainer( "Firmas" , "firma" ).addItem().setAttribute( "dato" , "ajena" );
    // setXMLOnlyData replaces d's data attributes and ordinary containers with otro's while
    // keeping d's own control containers; otro's Firmas is ignored.
    d.setXMLOnlyData( otro );
    assertNull( d.getAttribute( "cliente" ));
    assertEquals( "7" , d.getAttribute( "total" ));
    assertFalse( d.existContainer( "Lineas" ));
    assertEquals( "7" , d.getAttribute( "Pagos/pago:0:monto" ));
    assertEquals( "Firmas" , d.getAttribute( "Firmas/x:0:dato" ));
    assertEquals( "workflow" , d.getAttribute( "workflow/x:0:dato" ));
    assertEquals( "versiones" , d.getAttribute( "versiones/x:0:dato" ));
    assertEquals( "Control" , d.getAttribute( "Control/x:0:dato" ));
  }

  // Encriptacion
  @Test
  void encriptaYDesencripta() throws Exception {
    // The ciphertext does not contain the root name, so the XML is not stored in clear.
    String cifrado = factura().encripta( "clave secreta" );
    assertFalse( cifrado.contains( "Documento" ));
    documentWrapper r = documentWrapper.desencripta( "clave secreta" , cifrado );
    assertEquals( "José Muñoz" , r.getAttribute( "cliente" ));
    assertEquals( "10" , r.getAttribute( "Lineas/linea:1:precio" ));
    // A different key makes decryption throw.
    assertThrows( Exception.class , () -> documentWrapper.desencripta( "otra clave" , cifrado ));
  }

  @Test
  void base64ConSaltosDeLinea() throws Exception {
    // 200 bytes are long enough for the encoder to split its output into lines.
    byte[] datos = new byte[ 200 ];
    for( int i = 0; i < datos.length; i++ )
      datos[ i ] = ( byte )( i * 7 );
    String b64 = documentWrapper.encode64( datos );
    assertTrue( b64.contains( "\n" ));
    assertArrayEquals( datos , documentWrapper.decode64( b64 ));
    // Decoding accepts both CRLF and bare LF line breaks.
    assertArrayEquals( datos , documentWrapper.decode64( b64.replace( "\r\n" , "\n" )));
  }
}
