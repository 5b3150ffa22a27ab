/*
 * Tests editing of AttrContainer items and equality of items and containers. Items can be added
 * from an XML fragment, then replaced, removed and reordered, with skus() flattening a container
 * into its sku values in order so each edit is checked against one string. Equality is tested both
 * exactly and against a definition item whose atributos container lists which attributes to
 * compare by meaning.
 */
package BelvoLin.XMLHelpers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Edicion de contenedores y comparacion.
 */
class ContenedoresTest {

  private static String skus( AttrContainer c ) {
    StringBuilder r = new StringBuilder();
    for( int i = 0; i < c.size(); i++ )
      r.append( c.getItem( i ).getAttribute( "sku" )).append( ' ' );
    return r.toString().trim();
  }

  // Edicion de contenedores
  @Test
  void agregaItemsDesdeFragmento() {
    documentWrapper d = new documentWrapper( "Pedido" , "1" );
    AttrContainer lineas = d.addContainer( "Lineas" , "linea" );
    // addItem with a fragment appends one item per child element under a root matching the
    // container name, returns the last one added, and ties the new items to the owning document.
    ContainerItem ultimo = lineas.addItem( "<Lineas><linea><sku>A</sku></linea><linea><sku>Ñandú</sku></linea></Lineas>" );
    assertEquals( "A Ñandú" , skus( lineas ));
    assertSame( lineas.getItem( 1 ) , ultimo );
    assertSame( d , ultimo.getDocument());
    // A blank fragment, a fragment with another root name and malformed XML each add nothing and
    // do not throw.
    lineas.addItem( "  " );
    lineas.addItem( "<Otros><otro><sku>X</sku></otro></Otros>" );
    lineas.addItem( "<Lineas><linea><sku>Y</sku>" );
    assertEquals( "A Ñandú" , skus( lineas ));
  }

  @Test
  void reemplazaBorraYMueveItems() {
    AttrContainer lineas = new AttrContainer( "Lineas" , "linea" );
    // On an empty container, replacing or removing index 0 is silently ignored.
    lineas.replaceItem( 0 , new ContainerItem());
    lineas.removeItem( 0 );
    assertEquals( 0 , lineas.size());
    for( String sku : new String[] { "A" , "B" , "C" } )
      lineas.addItem().setAttribute( "sku" , sku );
    // upItem(i) swaps item i with i-1 and downItem(i) with i+1: A B C becomes A C B, then C A B.
    lineas.upItem( 2 );
    assertEquals( "A C B" , skus( lineas ));
    lineas.downItem( 0 );
    assertEquals( "C A B" , skus( lineas ));
    // Moving the first item up or the last item down changes nothing.
    lineas.upItem( 0 );
    lineas.downItem( 2 );
    assertEquals( "C A B" , skus( lineas ));
    ContainerItem z = new ContainerItem();
    z.setAttribute( "sku" , "Z" );
    // In C A B, replacing index 1 drops A and removing index 0 then drops C, leaving Z B.
    lineas.replaceItem( 1 , z );
    lineas.removeItem( 0 );
    assertEquals( "Z B" , skus( lineas ));
  }

  // Comparacion
  @Test
  void igualdadDeItemsYContenedores() {
    ContainerItem a = new ContainerItem();
    a.setAttribute( "cliente" , "José" );
    a.setAttribute( "Lineas/linea:0:sku" , "A" );
    // clone copies deeply, so later edits to b's nested line do not affect a.
    ContainerItem b = ( ContainerItem )a.clone();
    assertTrue( a.equals( b ));
    assertTrue( a.getContainer( "Lineas" ).equals( b.getContainer( "Lineas" )));
    b.setAttribute( "Lineas/linea:0:sku" , "B" );
    assertFalse( a.equals( b ));
    assertFalse( a.getContainer( "Lineas" ).equals( b.getContainer( "Lineas" )));
    b.setAttribute( "Lineas/linea:0:sku" , "A" );
    // With the same first line but an extra one, the containers are unequal, so length counts.
    b.setAttribute( "Lineas/linea:1:sku" , "C" );
    assertFalse( a.getContainer( "Lineas" ).equals( b.getContainer( "Lineas" )));
    ContainerItem c = ( ContainerItem )a.clone();
    // An extra empty container alone breaks equality.
    c.addContainer( "Otros" , "otro" );
    assertFalse( a.equals( c ));
    c.removeContainer( "Otros" );
    c.setAttribute( "cliente" , "Josefa" );
    assertFalse( a.equals( c ));
    // null and an object of another type compare unequal rather than throwing.
    assertFalse( a.equals( null ));
    assertFalse( a.equals( "José" ));
  }

  @Test
  void igualdadDeMetadatosSegunDefinicion() {
    // Listed names compare by meaning: dates with or without leading zeros, numbers by value, and
    // text trimmed and case-insensitive but accent-sensitive.
    ContainerItem def = new ContainerItem();
    AttrContainer atributos = def.addContainer( "atributos" , "atributo" );
    for( String nombre : new String[] { "fecha" , "monto" , "nombre" } )
      atributos.addItem().setAttribute( "nombre" , nombre );
    ContainerItem x = new ContainerItem();
    x.setAttribute( "fecha" , "01-02-2026" );
    x.setAttribute( "monto" , "1" );
    x.setAttribute( "nombre" , " José Muñoz " );
    // libre is not listed, so its differing values a and b do not affect the result.
    x.setAttribute( "libre" , "a" );
    x.setAttribute( "Hijos/hijo:0:nombre" , "Ana" );
    ContainerItem y = new ContainerItem();
    y.setAttribute( "fecha" , "1-2-2026" );
    y.setAttribute( "monto" , "1.0" );
    y.setAttribute( "nombre" , "JOSÉ MUÑOZ" );
    y.setAttribute( "libre" , "b" );
    // Nested items are compared too, and their nombre follows the definition, so only case differs
    // here.
    y.setAttribute( "Hijos/hijo:0:nombre" , "ana" );
    assertTrue( x.equals( y , def ));
    y.setAttribute( "Hijos/hijo:0:nombre" , "Eva" );
    assertFalse( x.equals( y , def ));
    y.setAttribute( "Hijos/hijo:0:nombre" , "ANA" );
    y.setAttribute( "fecha" , "02-02-2026" );
    assertFalse( x.equals( y , def ));
    y.setAttribute( "fecha" , "01-02-2026" );
    y.setAttribute( "monto" , "1.5" );
    assertFalse( x.equals( y , def ));
    y.setAttribute( "monto" , "1" );
    y.setAttribute( "nombre" , "Jose Munoz" );
    assertFalse( x.equals( y , def ));
    assertFalse( x.equals( null , def ));
    // A listed attribute missing on one side, or a missing child item, makes the items unequal.
    y.getAttributes().remove( "nombre" );
    assertFalse( x.equals( y , def ));
    y.setAttribute( "nombre" , "José Muñoz" );
    y.getContainer( "Hijos" ).removeItem( 0 );
    assertFalse( x.equals( y , def ));
  }
}
