/*
 * Tests documentWrapperExternal, which reads XML with any root element, and revisa() holds the
 * checks shared by every input form. Leaf elements become attributes and CDATA is unwrapped; an
 * element of repeated children becomes a list container, and one with leaf children becomes a
 * single item. Input comes from text, an ISO-8859-1 file or a DOM, and a wrapper can also be built
 * empty and filled.
 */
package BelvoLin.XMLHelpers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/**
 * XML externo con cualquier raiz.
 */
class ExternalTest {

  private static final String PEDIDO = "<pedido><cliente>José Muñoz</cliente><nota><![CDATA[a<b]]></nota>"
      + "<lineas><linea><sku>A</sku></linea><linea><sku>B</sku></linea></lineas>"
      + "<envio><calle>X</calle><numero>5</numero></envio></pedido>";

  private static void revisa( documentWrapperExternal e ) {
    assertEquals( "José Muñoz" , e.getAttribute( "cliente" ));
    assertEquals( "a<b" , e.getAttribute( "nota" ));
    assertEquals( 2 , e.getAttrContainerItem( "lineas" ).size());
    assertEquals( "B" , e.getAttrContainerItem( "lineas" ).getContainerItem( 1 ).getAttribute( "sku" ));
    assertEquals( "5" , e.getContainerItem( "envio" ).getAttribute( "numero" ));
    // An absent child element gives null.
    assertNull( e.getContainerItem( "otro" ));
  }

  @Test
  void leeXMLExternoDesdeTexto() throws Exception {
    documentWrapperExternal e = new documentWrapperExternal( PEDIDO );
    revisa( e );
    // Containers read from text are tied back to the wrapper that owns them.
    assertSame( e , e.getAttrContainerItem( "lineas" ).getDocument());
    String xml = e.toXML();
    // Unlike documentWrapper, the output here declares Cp1252.
    assertTrue( xml.startsWith( "<?xml version=\"1.0\" encoding=\"Cp1252\" ?>\n" ));
    assertTrue( xml.contains( "<cliente>José Muñoz</cliente>" ));
  }

  @Test
  void leeXMLExternoDesdeArchivoYDOM( @TempDir Path dir ) throws Exception {
    Path f = dir.resolve( "pedido.xml" );
    Files.write( f , ( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + PEDIDO ).getBytes( StandardCharsets.ISO_8859_1 ));
    revisa( new documentWrapperExternal( f.toFile()));
    documentWrapperExternal e = new documentWrapperExternal();
    e.fromXML( DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new InputSource( new StringReader( PEDIDO ))));
    revisa( e );
    // On an empty wrapper, addContainerItem creates a single item and addAttrContainerItem an
    // empty list container with the given item name.
    documentWrapperExternal n = new documentWrapperExternal();
    n.addContainerItem( "envio" ).setAttribute( "numero" , "7" );
    n.addAttrContainerItem( "lineas" , "linea" );
    assertEquals( "7" , n.getContainerItem( "envio" ).getAttribute( "numero" ));
    assertEquals( 0 , n.getAttrContainerItem( "lineas" ).size());
  }
}
